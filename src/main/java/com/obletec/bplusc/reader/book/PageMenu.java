package com.obletec.bplusc.reader.book;

/**
 * The online reader keeps a field of this type that nothing fills or reads.
 */
final class PageMenu {
}
