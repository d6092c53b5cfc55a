package com.neusoft.html;

/** Stand-in for the outside reading engine's document kinds; not the vendor's code. */
public enum HtmlParseType {
    PARSE_MEB_BOOK
}
