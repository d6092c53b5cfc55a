/*
 * Picks the text to share from the intent: first the URL extra, then the content extra, then a
 * book URL built from contentID. It shows the QR code for that text centred in the page frame.
 * encode turns the text into a square ARGB bitmap. It returns null when no text is found or
 * encoding fails, and the image then stays empty.
 */
package com.obletec.bplusc.reader.ui.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.paper.BookUrlBuilder;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.Logger;
import com.mirotra.client.R;

/**
 * 描述：二维码分享：把分享链接（没有时为分享文字，再没有时为书的页面）画成二维码显示，供别人扫描
 */
public class ShareQRCodeActivity extends CMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        setTitleBarText(getString(R.string.share_qr_code));
        String text = getIntent().getStringExtra(IntentKeys.urlKey);
        if (text == null || text.length() == 0) {
            text = getIntent().getStringExtra(IntentKeys.contentKey);
        }
        if ((text == null || text.length() == 0) && getIntent().getStringExtra("contentID") != null) {
            text = BookUrlBuilder.buildBookUrl(getIntent().getStringExtra("contentID"));
        }
        ImageView image = new ImageView(this);
        // The side is three quarters of the screen width, for example 810 px on a screen 1080 px
        // wide.
        image.setImageBitmap(encode(text, getResources().getDisplayMetrics().widthPixels * 3 / 4));
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(image, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** text的二维码，黑白两色，size见方；text为空时为null */
    static Bitmap encode(String text, int size) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // Needs size times size ints; at 810 px that is 656,100 entries.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: pixel (x, y) goes to index y·size + x. Set
                    // modules are opaque black, and all others are opaque white.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        }
        catch (WriterException e) {
            Logger.error("ShareQRCodeActivity", "encode " + text, e);
            return null;
        }
    }
}
