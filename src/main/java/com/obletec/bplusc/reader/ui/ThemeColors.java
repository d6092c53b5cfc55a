/*
 * Static access to resources and to per-theme colour tables. init stores the application context
 * that every resource and drawable lookup reads, so it must run first; calling them earlier throws
 * a NullPointerException. The four colour arrays each hold six entries indexed by reading theme.
 * Image loading goes from a file path to a Bitmap, optionally scaled to a reference drawable's
 * size, and then to a Drawable.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 描述：界面颜色和图片的取得，以及阅读主题（0到4为日间主题，5为夜间）的配色
 */
public final class ThemeColors {
    /** 各主题的背景色 */
    public static final int[] backgroundColors = { Color.rgb(255, 255, 255), Color.rgb(243, 233, 205),
        Color.rgb(204, 232, 207), Color.rgb(250, 228, 232), Color.rgb(218, 228, 240), Color.rgb(20, 20, 20) };

    /** 各主题的正文颜色 */
    public static final int[] textColors = { Color.rgb(34, 34, 34), Color.rgb(74, 56, 30), Color.rgb(30, 60, 36),
        Color.rgb(80, 40, 50), Color.rgb(30, 44, 70), Color.rgb(110, 110, 110) };

    /** 各主题的辅助文字颜色（标题、工具栏） */
    public static final int[] colors = { Color.rgb(120, 120, 120), Color.rgb(140, 118, 80), Color.rgb(80, 120, 88),
        Color.rgb(150, 96, 110), Color.rgb(90, 108, 140), Color.rgb(90, 90, 90) };

    /** 各主题的强调色（链接、选中项） */
    public static final Integer[] accentColors = { Color.rgb(0, 122, 204), Color.rgb(170, 100, 20), Color.rgb(20, 130, 60),
        Color.rgb(200, 60, 100), Color.rgb(40, 90, 180), Color.rgb(70, 110, 150) };

    private static Context context;

    private ThemeColors() {
    }

    public static void init(Context ctx) {
        // The application context is kept rather than the given one, so this static field does not
        // hold on to an activity.
        context = ctx.getApplicationContext();
    }

    public static int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    public static Drawable getDrawable(int drawableId) {
        return context.getResources().getDrawable(drawableId);
    }

    /**
     * name为已存在的图片文件路径时读入该文件，否则按资源名查找drawable；都没有时为null
     */
    public static Drawable getDrawable(String name) {
        // A readable file wins over a resource of the same name: "cover" with no such file falls
        // back to a drawable named cover and returns null when getIdentifier finds none (id 0).
        Bitmap bitmap = getBitmap(name);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        if (name == null || name.length() == 0) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    /**
     * 读入path处的图片，缩放到默认图sizeRefId的大小；读不出时为null
     */
    public static Drawable getDrawable(int sizeRefId, String path) {
        Bitmap bitmap = getBitmap(sizeRefId, path);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap getBitmap(String path) {
        // Null, empty and non-file paths return null without decoding; decodeFile itself returns
        // null for data it cannot decode.
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmap(int sizeRefId, String path) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        Drawable reference = getDrawable(sizeRefId);
        int width = reference.getIntrinsicWidth();
        int height = reference.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, so the bitmap is returned unscaled;
        // otherwise it is scaled with filtering to the reference's width and height.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
