/*
 * Takes download results for the image helpers. A message with code 20 or 1 whose bundle holds
 * both "image_uri" and "image_path" triggers ImageNameUtils.onDiskImageChanged, but only when that
 * path equals, ignoring case, what getCachedImagePath now resolves for the URL. Every other
 * message is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ImageUpdateHandler extends Handler {

    @Override
    public final void handleMessage(Message message) {
        // 20: 下载完成, 1: 更新界面
        if (message.what == 20
            || message.what == 1) {
            String url = null;
            String imagePath = null;
            Bundle bundle = message.getData();
            if (bundle != null) {
                url = bundle.getString("image_uri");
                imagePath = bundle.getString("image_path");
            }

            if (imagePath != null && url != null) {
                String requiredPath = ImageNameUtils.getCachedImagePath(url);
                if (imagePath.equalsIgnoreCase(requiredPath)) {
                    ImageNameUtils.onDiskImageChanged();
                }
            }
        }
    }
}
