/*
 * Actions a ShareToolBar button passes to onShareAction; each button carries exactly one.
 */
package com.obletec.bplusc.reader.book;

/**
 * ShareAction
 */
public enum  ShareAction {
    SHARE, NOTE, COPY
}
