/*
 * Typed ArrayList of bookmark rows, serializable through ArrayList.
 */
package com.obletec.bplusc.database.form;

import java.util.ArrayList;

/**
 * 描述：书签列表
 */
public class BookMarkList extends ArrayList<BookMarkItem> {
    private static final long serialVersionUID = 1L;
}
