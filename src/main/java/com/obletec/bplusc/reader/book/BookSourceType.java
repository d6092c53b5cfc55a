/*
 * Where a book comes from: online, a normal local file, or a local fascicle.
 */
package com.obletec.bplusc.reader.book;

public enum BookSourceType {
	ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE
}
