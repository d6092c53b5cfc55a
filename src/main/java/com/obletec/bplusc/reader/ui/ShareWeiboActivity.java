/*
 * Builds one plain-text share message from the intent's book name, content and link, opens the
 * system chooser with it and finishes at once, so the activity shows no screen of its own.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.util.IntentKeys;
import com.mirotra.client.R;

/**
 * 描述：微博分享：把书名、分享文字和链接交给系统的分享（选微博客户端）
 */
public class ShareWeiboActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        StringBuilder text = new StringBuilder();
        String name = in.getStringExtra(IntentKeys.bookName);
        if (name != null && name.length() > 0) {
            text.append('《').append(name).append("》");
        }
        // Missing or empty parts are skipped, and a space is added only between parts: name "A",
        // no content and link "U" give "《A》 U".
        for (String part : new String[] { in.getStringExtra(IntentKeys.contentKey), in.getStringExtra(IntentKeys.urlKey) }) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(send, getString(R.string.share_to_weibo)));
        // Finishing right after starting the chooser leaves nothing of this activity on screen
        // when the chooser closes.
        finish();
    }
}
