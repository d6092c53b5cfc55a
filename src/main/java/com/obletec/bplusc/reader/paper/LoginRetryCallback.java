/*
 * Handles the outcome of an error dialog's re-login: on success it notifies the reader and repeats
 * the reader's last video request, otherwise it shows a network error toast.
 */
package com.obletec.bplusc.reader.paper;

import android.widget.Toast;

import com.obletec.bplusc.login.ResendCallback;
import com.mirotra.client.R;

final class LoginRetryCallback implements ResendCallback {
	/** 所属 VideoResultHandler 主类 */
	final VideoResultHandler outer;

	LoginRetryCallback(VideoResultHandler outer) {
		this.outer = outer;
	}

	@Override
	public final void resendRequest(boolean isSuccess) {
		if(isSuccess){
			// 重新登录之后重新发起请求
			outer.reader.onRelogin();

			// Nothing is resent when no earlier video request was stored.
			if(outer.reader.lastVideoRequest != null){
				outer.reader.requestVideoUrl(outer.reader.lastVideoRequest);
			}
		}
		else{
			// 提示用户检查网络设置
			Toast.makeText(outer.reader.activityContext, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		}
	}
}
