/*
 * Handler that closes the delete helper's loading dialog for any message, whatever its what value,
 * on the looper it was created on.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 删除进度窗口隐藏
 */
final class DismissHandler extends Handler {
    final BookshelfDeleteHelper owner;
    DismissHandler(BookshelfDeleteHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.dismissProgress();

    }
}
