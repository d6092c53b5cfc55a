/*
 * Activity without a title that shows a full-screen cover and animates it between full screen and
 * the rectangle in bookshelf_item_location. When the animation ends, it finishes with no exit
 * transition. Scale and translate run together in one 500 ms set and hold their end state. A
 * missing or short location array finishes the activity before any animation starts.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirotra.client.R;

/**
 * 描述：合上书的动画：封面（image_path，没有时为默认封面）从全屏缩回书架上那本书的位置
 * （bookshelf_item_location：x、y、宽、高），然后关闭；open_book_animation为true时反向展开
 */
public class BookOpenAnimation extends Activity implements Animation.AnimationListener
{
    private static final int DURATION = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        String path = getIntent().getStringExtra("image_path");
        // A missing path or a file that cannot be decoded falls back to the default cover
        // drawable.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null)
        {
            cover.setImageBitmap(bitmap);
        }
        else
        {
            cover.setImageResource(R.drawable.book_flip_cover);
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        int[] location = getIntent().getIntArrayExtra("bookshelf_item_location");
        // The array needs x, y, width and height; fewer than four values end the activity at once.
        if (location == null || location.length < 4)
        {
            finish();
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The scale factors are the item's size over the display size; for example, a 180 by 240
        // item on a 720 by 1280 screen gives 0.25 and 0.1875.
        float sx = location[2] / (float) width;
        float sy = location[3] / (float) height;
        boolean open = getIntent().getBooleanExtra("open_book_animation", false);
        // Passing true shares one interpolator between both animations, so they stay in step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(open ? new ScaleAnimation(sx, 1, sy, 1) : new ScaleAnimation(1, sx, 1, sy));
        // Scaling pivots at the top-left corner by default, so translating by x and y lines the
        // scaled cover up with the item's corner.
        set.addAnimation(open ? new TranslateAnimation(location[0], 0, location[1], 0)
            : new TranslateAnimation(0, location[0], 0, location[1]));
        set.setDuration(DURATION);
        set.setFillAfter(true);
        set.setAnimationListener(this);
        cover.startAnimation(set);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        finish();
        // Passing zero for both animations suppresses the exit transition after the last frame.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
