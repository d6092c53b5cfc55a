/*
 * Asks the server for content or chapter licences and can store them as files. requestDrm blocks
 * the thread it runs on. It returns the licence only when the reply code is 0 and the licence
 * element is non-empty; otherwise it logs, may notify a listener with the refusal event, and
 * returns an empty string. Stored licences go to getLicenceFile's path, a drm folder under the
 * app's files directory.
 */
package com.obletec.bplusc.drm;

import android.content.Context;
import android.os.Bundle;

import com.obletec.bplusc.event.listener.EventListener;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描述：下载内容的数字版权许可。向服务端（getDrm，字段id）请求内容或章节的许可，结果码0时应答的
 * licence元素为许可，存于files/drm/编号.lic；服务端不给（如未订购）时返回空串并通知监听者。
 */
public final class DrmManager {
    private static final String TAG = "DrmManager";

    /** 许可被拒绝的事件编号 */
    public static final int EVENT_DRM_REFUSED = 101;

    private static DrmManager instance;

    private DrmManager() {
    }

    public static synchronized DrmManager getInstance() {
        if (instance == null) {
            instance = new DrmManager();
        }
        return instance;
    }

    /**
     * 在当前线程上请求id的许可。save为true时存下许可；notify为true时，拒绝后通知listener。
     *
     * @return 许可，拒绝或失败时为空串
     */
    public String requestDrm(String id, EventListener listener, boolean save, boolean notify) {
        Bundle params = new Bundle();
        params.putString("id", id);
        try {
            DescriptionResult root = AbsPresenter.post("getDrm", params);
            String licence = root.getChildText("licence");
            // Both tests must pass: code 0 with an empty or missing licence counts as a refusal.
            if ("0".equals(root.getAttribute("code")) && licence != null && licence.length() > 0) {
                if (save) {
                    // If storing throws IOException, the return is skipped and the failure path
                    // runs, so the caller gets an empty string even though the server granted the
                    // licence.
                    store(id, licence);
                }
                return licence;
            }
            Logger.info(TAG, "drm of " + id + " refused, code " + root.getAttribute("code"));
        }
        catch (IOException | RuntimeException e) {
            Logger.error(TAG, "drm of " + id + " failed", e);
        }
        // Reached on refusal and on failure alike, so a listener gets the same event for both.
        if (notify && listener != null) {
            listener.onEvent(EVENT_DRM_REFUSED);
        }
        return "";
    }

    /** 存放许可的文件 */
    public static File getLicenceFile(String id) {
        Context context = AppContext.getContext();
        return new File(new File(context.getFilesDir(), "drm"), id + ".lic");
    }

    private static void store(String id, String licence) throws IOException {
        File file = getLicenceFile(id);
        // mkdirs creates the drm folder on first use; an existing folder needs nothing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(licence.getBytes("UTF-8"));
        }
    }
}
