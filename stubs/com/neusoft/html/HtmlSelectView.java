// Stand-in for the outside reading engine's selectable text view; not the vendor's code.
package com.neusoft.html;

import android.content.Context;
import android.util.AttributeSet;

/** Notes are drawn as boxes behind their characters. */
public class HtmlSelectView extends HtmlViewer {
    public enum SelectDrawMode {
        CHARACTER_CONTAINER
    }

    public static SelectDrawMode DRAWMODE = SelectDrawMode.CHARACTER_CONTAINER;

    public HtmlSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
