/*
 * Immutable pair of a login name and its alias; both fields are final and set only by the
 * constructor.
 */
package com.obletec.bplusc.view;

import java.io.Serializable;

/**
 * 描述：登录应答中帐号的别名
 */
public class AliasItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String loginName;

    public final String alias;

    public AliasItem(String loginName, String alias) {
        this.loginName = loginName;
        this.alias = alias;
    }
}
