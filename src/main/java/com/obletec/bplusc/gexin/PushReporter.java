/*
 * Records the push state as a statistics event named after the state, e.g. state 2 gives
 * push_state_2, with the code as its label.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.util.StatisticsUtil;

/**
 * 描述：退出时的推送状态上报，记为统计事件push_state_<状态>，结果码作标签（请求已停，不走网络）。
 * 状态：1 已登录且已绑定，2 已登录未绑定，3 未登录，6、7 同2、3但没有客户端标识。
 */
public final class PushReporter {
    private PushReporter() {
    }

    public static void report(Context context, int state, int code) {
        StatisticsUtil.onEvent(context, "push_state_" + state, String.valueOf(code));
    }
}
