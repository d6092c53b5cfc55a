/*
 * Handles the recommend row of ShareDialog. After logging a statistics event chosen by mediaType,
 * it builds its own intent for ShareSMSActivity when the network is up; the intent carries most
 * share fields plus a message text under contentKey. Otherwise it shows a long toast. The dialog
 * is then dismissed and, over a BookReader, auto flip is turned off.
 */
package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.IntentKeys;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;
import com.obletec.bplusc.reader.ui.share.ShareSMSActivity;

/**
 * ShareDialog Recommendation Button Click Listener
 */
final class RecommendClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     *            ShareDialog
     */
    RecommendClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Only "1", "3" and "2" log an event.
        if ("1".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "book_morShare_recom", "");
        } else if ("3".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "magz_morShare_recom", "");
        } else if ("2".equals(dialog.mediaType)) {
            StatisticsUtil.getInstance();
            StatisticsUtil.onEvent(dialog.context, "comi_morShare_recom", "");
        }
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // Built by hand instead of through createShareIntent, so the chapter name, url and
            // author extras are not sent.
            Intent i = new Intent(dialog.context, ShareSMSActivity.class);
            i.putExtra("contentID", dialog.contentId);
            i.putExtra("chapterID", dialog.chapterId);

            i.putExtra(IntentKeys.bookName, dialog.bookName);
            i.putExtra(IntentKeys.bigLogo, dialog.bigLogoUrl);
            i.putExtra(IntentKeys.shareObject, dialog.shareType);

            i.putExtra(IntentKeys.rtId, dialog.extraOne);
            i.putExtra(IntentKeys.ppId, dialog.extraTwo);
            i.putExtra(IntentKeys.std, dialog.extraThree);
            i.putExtra(IntentKeys.typeKey, dialog.mediaType);
            i.putExtra(IntentKeys.statusKey, dialog.extraFour);
            i.putExtra(IntentKeys.extendKey, dialog.extraFive);
            String s = null;
            // With no quote the text is a default. When bookName is null the app template is used.
            // Otherwise the listen template is used when mediaType equals "5" ignoring case, and
            // the book template in every other case, each formatted with bookName.
            if (null == dialog.quote) {
                if (dialog.bookName == null) {
                    s = dialog.context.getString(R.string.share_sms_default_from_app);
                } else {
                    if (StringUtils.isEmpty(dialog.mediaType) ||
                            !dialog.mediaType.equalsIgnoreCase("5")) {
                        s = String.format(dialog.context.getString(R.string.share_sms_default_from_book),
                                dialog.bookName);
                    } else {
                        s = String.format(dialog.context.getString(R.string.share_sms_default_from_listen),
                                dialog.bookName);
                    }
                }
                i.putExtra(IntentKeys.contentKey, s);
            } else {
                // The trimmed, quoted form applies only when shareType is "7" and bookName is set;
                // any other quote is sent unchanged.
                if (dialog.shareType != null
                        && dialog.shareType.equalsIgnoreCase("7")
                        && dialog.bookName != null) {
                    String s3 = String.format(
                            dialog.context.getString(R.string.share_sms_content),
                            dialog.bookName);
                    // Trim the quote so that the whole message stays within 38 characters
                    int x = 38 - s3.length();
                    // Example: if s3 has 20 characters, x is 18, and a 25-character quote keeps
                    // its first 18 characters. If s3 has 38 or more characters, x is at most 0 and
                    // the quote becomes empty.
                    if (dialog.quote.length() > x) {
                        if (x > 0) {
                            // Writes back to dialog.quote, so the dialog itself now holds the
                            // shortened text.
                            dialog.quote = dialog.quote.substring(0, x);
                        } else {
                            dialog.quote = "";
                        }
                    }
                    // An emptied quote leaves just s3, without the quote marks.
                    if (dialog.quote.length() > 0) {
                        s = "“" + dialog.quote + "”" + s3;
                    } else {
                        s = s3;
                    }
                } else {
                    s = dialog.quote;
                }
                i.putExtra(IntentKeys.contentKey, s);
            }
            dialog.context.startActivity(i);
        } else {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
        // Runs whether or not the network check passed.
        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context)
                    .disableAutoFlip();
        }
    }
}
