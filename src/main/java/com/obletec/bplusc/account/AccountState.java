/*
 * Holds the current signed-in user's id in a static field.
 */
package com.obletec.bplusc.account;

/**
 * 描述：当前登录的帐号
 */
public final class AccountState {
    /** 当前帐号的用户编号，登录成功后设置 */
    public static String userId;

    private AccountState() {
    }
}
