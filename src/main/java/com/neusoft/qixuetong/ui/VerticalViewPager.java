/*
 * ViewPager that pages up and down. Touch events have x and y swapped and rescaled to the view's
 * size before ViewPager sees them, so a vertical swipe reads as a horizontal one. The page
 * transformer cancels the horizontal slide and moves each page vertically instead. The current
 * item is saved in a SavedState and restored without animation.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 描述：上下翻页的ViewPager：触摸的横竖坐标互换交给ViewPager，各页再按翻页位置移到上下方。
 * 保存的状态为当前页。
 */
final class VerticalViewPager extends ViewPager
{
    VerticalViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer()
        {
            @Override
            public void transformPage(View page, float position)
            {
                // Cancels ViewPager's own horizontal offset and moves the page one height per
                // position step instead: position 1 puts it one height below, and -1 one height
                // above.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    private MotionEvent swapXY(MotionEvent ev)
    {
        float width = getWidth();
        float height = getHeight();
        // Maps y across the height onto x across the width and the reverse: on a 400x800 view, a
        // touch at (100, 400) becomes (200, 200). The event object is changed in place.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping again restores the original coordinates, because the event is the caller's
        // object and may go on to child views.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = getCurrentItem();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Casts without checking, so only a SavedState from this class may be passed in.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setCurrentItem(saved.position, false);
    }

    static class SavedState extends AbsSavedState
    {
        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new SavedStateCreator());

        int position;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        SavedState(Parcel parcel, ClassLoader loader)
        {
            super(parcel, loader);
            // Reads position after the super state, the same order that writeToParcel writes it.
            position = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }
    }
}
