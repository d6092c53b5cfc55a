package com.obletec.bplusc.reader.book;

/**
 * ShareActionListener
 */
public interface ShareActionListener {
    /**
     * onShareAction method
     * 
     * @param action
     *            ShareAction
     */
    void onShareAction(ShareAction action);
}
