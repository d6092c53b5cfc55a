/*
 * Opens the SMS composer with the text prefilled, then finishes, so this activity never shows a
 * screen of its own.
 */
package com.obletec.bplusc.reader.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obletec.bplusc.util.IntentKeys;
import com.mirotra.client.R;

/**
 * 描述：短信分享：以分享文字（没有时为推荐本应用的默认文字）和链接打开短信编辑
 */
public class ShareSMSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(IntentKeys.contentKey);
        String url = getIntent().getStringExtra(IntentKeys.urlKey);
        // Only null falls back to the default; an empty string is kept as it is.
        if (text == null) {
            text = getString(R.string.share_sms_default_from_app);
        }
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // With text "Read this" and url "u", the body is "Read this u". A null or empty url leaves
        // the text alone.
        sms.putExtra("sms_body", url == null || url.length() == 0 ? text : text + " " + url);
        startActivity(sms);
        finish();
    }
}
