// Stand-in for the outside reading engine's document kinds; not the vendor's code.
package com.neusoft.html;

public enum HtmlParseType {
    PARSE_MEB_BOOK
}
