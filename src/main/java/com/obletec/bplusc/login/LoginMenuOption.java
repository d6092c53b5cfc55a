/*
 * Two menu states, picked by LoginHelper.getLoginOption from the current authentication status.
 */
package com.obletec.bplusc.login;

/**
 * 描述：菜单中的登录项：未登录时为登录，已登录时为注销
 */
public enum LoginMenuOption {
    OPTION_LOGIN,
    OPTION_LOGOUT
}
