// Stand-in for the outside reading engine's other page cache type; not the vendor's code.
package com.neusoft.reader.cache;

/** The app only keeps one in a field. */
public class PageCache {
}
