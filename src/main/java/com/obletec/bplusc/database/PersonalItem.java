/*
 * Serializable personal-page row holding an entry id, a display title and a web address when there
 * is one.
 */
package com.obletec.bplusc.database;

import java.io.Serializable;

/**
 * 描述：个人页的一项：personId决定点击后打开什么，url为网页项的地址
 */
public class PersonalItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int personId;

    public String title;

    public String url;
}
