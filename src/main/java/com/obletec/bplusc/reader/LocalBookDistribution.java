/*
 * Shows a full-screen loading image, then routes a book file named by the launching intent to a
 * reader screen. onCreate builds the image and, when this is the only activity in the list, sets
 * the process id and initialises AppConfig. Each onResume posts a one-second delayed message to a
 * new DelayedHandler bound to this activity. distributeBook picks the target from the path suffix,
 * plugin state and whether a LocalMainActivity instance exists. The cover bitmap is owned here and
 * recycled in onDestroy.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginInfo;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ImageUtil;
import com.mirotra.client.R;

import java.util.Locale;

public class LocalBookDistribution extends CMActivity {
    private Bitmap coverBitmap = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened by a VIEW intent this may be the process's first screen; the screen width below
        // needs ErrorMessages' context.
        ErrorMessages.init(getApplicationContext());
        getWindow().setBackgroundDrawableResource(R.color.white);
        ImageView backeImageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backeImageView.setLayoutParams(layoutParams);    
        // Screens 480 wide or more load the background with argument 1, narrower ones with 2; a
        // 320-wide screen takes the second branch.
        if (ErrorMessages.getScreenWidth() >= 480) {
            coverBitmap = ImageUtil.loadBitmap(R.drawable.offline_loading_bg, 1);
        } else {
            coverBitmap = ImageUtil.loadBitmap(R.drawable.offline_loading_bg, 2);
        }
        // The field keeps the bitmap reference so onDestroy can recycle it.
        backeImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), coverBitmap));
        this.setContentView(backeImageView);
        // 如果只存在LocalBookDistribution页面在页面栈中
        if (activityList.size() == 0 || (activityList.size() == 1 && activityList.get(0) == this)) {
            AppConfig.setProcessId(android.os.Process.myPid());
            AppConfig.init(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is posted on every resume, so returning to this screen sends the message
        // again 1000 ms later; pending messages are not cancelled on pause.
        DelayedHandler delayedHandler = new DelayedHandler(this);
        delayedHandler.sendEmptyMessageDelayed(0, 1 * 1000);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard makes a repeated call harmless. Nulling the field keeps the same bitmap
        // from being recycled twice.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * 根据文件类型打开对应的阅读页面（PDF插件或本地书阅读器）
     */
    static void distributeBook(LocalBookDistribution distribution) {
        // No data URI means nothing to open; a null or empty path below likewise starts nothing.
        Uri data = distribution.getIntent().getData();
        if (data == null) {
            return;
        }
        String path = data.getPath();
        if (path != null && !path.equals("")) {
            // Case-insensitive suffix check with no dot. "a.PDF" takes the PDF branch, and
            // "apdf" takes the PDF branch.
            if (path.toLowerCase(Locale.ROOT).endsWith("pdf")) {
                // With the plugin installed, the launching intent itself is retargeted to
                // PDFMainActivity, keeping its data and extras.
                if (PluginUtils.isPdfPluginInstalled()) {
                    distribution.startActivity(distribution.getIntent().setClass(distribution, PDFMainActivity.class));
                } else if (LocalMainActivity.getInstance() == null) {
                    Toast.makeText(distribution, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
                    distribution.startActivity(new Intent(distribution, LocalMainActivity.class));
                } else {
                    Toast.makeText(distribution, R.string.plug_in_pdf_download_toast, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(distribution, PluginInfo.class);
                    // If PluginInfo already reports "0203", REORDER_TO_FRONT brings it forward;
                    // any other or null id uses CLEAR_TOP. The null check comes first, so equals
                    // is never called on null.
                    if (PluginInfo.getCurrentPluginId() != null && PluginInfo.getCurrentPluginId().equals("0203")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    intent.putExtra("PLUGIN_ID_TAG", "0203");
                    distribution.startActivity(intent);
                }
            } else if (LocalMainActivity.getInstance() == null) {
                Intent intent = new Intent(distribution.getApplicationContext(), LocalMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("SMS", true);
                intent.putExtra("IS_FROM_DOWNLOAD", true);
                intent.putExtra("SMS_wakeupintent", distribution.getIntent());
                distribution.startActivity(intent);
            } else {
                // When LocalMainActivity exists, the launching intent is retargeted straight to
                // LocalBookReader.
                distribution.startActivity(distribution.getIntent().setClass(distribution, LocalBookReader.class));
            }
        }
    }
    
}
