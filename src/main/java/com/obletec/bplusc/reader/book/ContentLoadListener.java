package com.obletec.bplusc.reader.book;

/**
 * The online reader's name for the listener ContentDisplayView reports content changes to.
 */
public interface ContentLoadListener extends ReaderListener {
}
