// Stand-in for the outside reading engine's selected-text range; not the vendor's code.
package com.neusoft.reader.model;

/** The app only keeps one in a field. */
public class TextRange {
}
