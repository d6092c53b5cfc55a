/*
 * Immutable pair of register status and security question from a number lookup. Both are kept as
 * the strings given, so the status is compared as text such as "1".
 */
package com.obletec.bplusc.presenter.model;

/**
 * 描述：号码查询得到的用户信息
 */
public class ReaderUserInfo {
    private final String registerStatus;

    private final String securityQuestion;

    public ReaderUserInfo(String registerStatus, String securityQuestion) {
        this.registerStatus = registerStatus;
        this.securityQuestion = securityQuestion;
    }

    /** -1非手机号，0未注册，1已注册，2已注册未设密码 */
    public String getRegisterStatus() {
        return registerStatus;
    }

    /** 密保问题，未设置时为null */
    public String getSecurityQuestion() {
        return securityQuestion;
    }
}
