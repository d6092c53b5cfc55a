/*
 * Reacts to a completed login by calling the owner's refresh and nothing else.
 */
package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.login.LoginCallback;

/**
 * 描述：从菜单登录或切换用户后，重新取该用户的最近阅读
 */
final class RecentlyReadLoginCallback extends LoginCallback
{
    final RecentlyReadView owner;

    RecentlyReadLoginCallback(RecentlyReadView owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.refresh();
    }
}
