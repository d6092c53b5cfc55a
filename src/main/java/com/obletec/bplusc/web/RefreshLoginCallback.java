/*
 * Runs after a user switch through login and refreshes what the main activity shows. On tab 3 the
 * activity refreshes its own current page, on tab 1 this page reloads, and on any other tab
 * nothing happens.
 */
package com.obletec.bplusc.web;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.login.LoginCallback;

/**
 * 切换用户登录回调
 */
class RefreshLoginCallback extends LoginCallback
{
    final MainWebPage webPage;

    RefreshLoginCallback(MainWebPage page)
    {
        super();
        webPage = page;
    }

    /**
     * 回调方法需要执行的操作
     */
    @Override
    public void execute()
    {
        if (LocalMainActivity.getInstance().getCurrentTab() == 3)
        {
            LocalMainActivity.getInstance().refreshCurrentPage();
        }
        else if (LocalMainActivity.getInstance().getCurrentTab() == 1)
        {
            // 执行刷新操作
            webPage.refresh();
        }
    }
}
