/*
 * Checks the notice that DownloadNotifier posts when a book download reaches the finish state,
 * reading it back from Robolectric's shadow NotificationManager under the id given by
 * NotificationType's ordinal. The first test fills a full BookRecord and checks the notice's
 * title, text and auto-cancel flag, the tap intent's target and extras, and the last broadcast
 * sent. The second test sets only an id and title, and expects the notice but no broadcast.
 * ErrorMessages.init runs before the notifier in both tests.
 */
package com.obletec.bplusc.reader.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mirotra.client.R;
import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * D1: a finished book download shows its notice; tapping it opens the downloaded book, and the
 * shelf is told by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest
{
    @Test
    public void aFinishedBookDownloadNoticeOpensTheBook()
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        BookRecord book = new BookRecord();
        book.id = 7;
        book.contentId = "1001";
        book.contentType = "1";
        book.title = "三体.txt";
        book.contentName = "三体";
        book.chapterId = "c1";
        book.filePath = "/books/1001.txt";

        // The status is passed as the ordinal of the finish state, not as the enum value itself.
        DownloadNotifier.updateDownloadNotification(app, book, DownloadStatus.DOWNLOAD_FINISH.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
        assertEquals(app.getString(R.string.notification_download), shadowOf(notice).getContentTitle().toString());
        // The expected text wraps the content name in book-title brackets and adds the downloaded
        // string after one space.
        assertEquals("\u300a三体\u300b " + app.getString(R.string.downloaded), shadowOf(notice).getContentText().toString());
        assertTrue((notice.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(SMS_wakeup.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("is_download_finish", false));
        // The record's content type string "1" must arrive as the int extra 1; the default 0 would
        // mean it was missing.
        assertEquals(1, tap.getIntExtra("notification_contentType", 0));
        assertEquals("1001", tap.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("/books/1001.txt", tap.getStringExtra("PATH"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so broadcasts sent earlier by the same app do
        // not matter.
        Intent finished = sent.get(sent.size() - 1);
        // The expected action is the fixed prefix joined directly to the client package name, with
        // no separator.
        assertEquals("action_download_finishcom.mirotra.client", finished.getAction());
        assertEquals("1001", finished.getStringExtra("contentID"));
    }

    /** A download whose content type is not known is announced too, without the book broadcast. */
    @Test
    public void aFinishedDownloadWithoutContentTypeIsAnnounced()
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        BookRecord book = new BookRecord();
        book.contentId = "1001";
        // Only the content id and title are set here; the content type and content name stay
        // unset.
        book.title = "三体.txt";

        DownloadNotifier.updateDownloadNotification(app, book, DownloadStatus.DOWNLOAD_FINISH.ordinal(),
                NotificationType.NOTIFICATION_DOWNLOAD);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(NotificationType.NOTIFICATION_DOWNLOAD.ordinal());
        // With no content name set, the bracketed name is expected to match the title without its
        // ".txt" extension, so a title "X.txt" gives "《X》 " followed by the downloaded string.
        assertEquals("\u300a三体\u300b " + app.getString(R.string.downloaded), shadowOf(notice).getContentText().toString());
        // Without a content type, no broadcast of any kind is expected.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
