/*
 * Decodes a drawable resource into a Bitmap at a reduced sample size, using the resources of the
 * context ErrorMessages provides.
 */
package com.obletec.bplusc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 描述：图片资源的读取
 */
public final class ImageUtil
{
    private ImageUtil()
    {
    }

    /**
     * 按采样率读取图片资源，sampleSize为2时宽高各为原图的一半
     */
    public static Bitmap loadBitmap(int resId, int sampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats values of 1 or less as full size.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(ErrorMessages.getContext().getResources(), resId, options);
    }
}
