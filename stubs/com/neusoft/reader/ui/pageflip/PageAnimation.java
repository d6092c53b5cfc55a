// Stand-in for the outside reading engine's page-turn animations; not the vendor's code.
package com.neusoft.reader.ui.pageflip;

public enum PageAnimation {
    ANIM_NONE, ANIM_SIMULATE, ANIM_SLIDE, ANIM_TRANSLAT
}
