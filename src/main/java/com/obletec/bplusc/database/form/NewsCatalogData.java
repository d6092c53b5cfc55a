/*
 * Serializable news section value that holds its id and display name.
 */
package com.obletec.bplusc.database.form;

import java.io.Serializable;

/**
 * 描述：资讯的一个栏目
 */
public class NewsCatalogData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String catalogNewsId;

    public String catalogName;
}
