/*
 * Keeps one process-wide manager on the application context that mirrors speech playback in a
 * notification and routes play keys to a PlayKeyCallback. The setters for book, chapter, cover and
 * play state each call update, which shows nothing until playback first starts. After that, update
 * registers a receiver for the notification button and a media session for headset keys. It then
 * rebuilds the notification on every change. The caller requests and abandons audio focus. release
 * undoes everything and drops the singleton, so the next getInstance builds a new manager.
 */
package com.obletec.bplusc.reader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.mirotra.client.R;

/**
 * 描述：朗读时的通知（书名、章节、封面、播放/暂停键）、音频焦点和耳机播放键；播放键交给设置的PlayKeyCallback
 */
public final class ReaderAudioManager {
    /**
     * Action of the notification button's broadcast; the pending intent is limited to this
     * package, and the receiver listens with this filter.
     */
    private static final String ACTION_PLAY = "READER_AUDIO_PLAYcom.mirotra.client";

    private static final String CHANNEL = "reader_audio";

    /**
     * Fixed id, so each notify replaces the single notification and release can cancel it.
     */
    private static final int NOTIFICATION_ID = 2001;

    private static ReaderAudioManager instance;

    private final Context context;

    private final AudioManager audioManager;

    private MediaSessionCompat session;

    /**
     * Gets both notification button and headset presses; null until set and cleared by release.
     */
    private PlayKeyCallback callback;

    /**
     * Never null: the setter turns null into an empty string, and so does setChapterName for
     * chapterName.
     */
    private String bookName = "";

    private String chapterName = "";

    private Bitmap cover;

    /**
     * Chooses the button label, the ongoing flag and whether the session is active in update.
     */
    private boolean playing;

    /**
     * True once update has registered the receiver and created the session; release resets it.
     */
    private boolean registered;

    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The notification button always counts as a single click; it never produces a long
            // press.
            if (callback != null) {
                callback.onPlayClick();
            }
        }
    };

    /** 失去焦点（来电、其他播放）时按一次播放键暂停 */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            // Focus losses, both permanent and transient, are negative, so a gain never triggers a
            // click here.
            if (change < 0 && playing && callback != null) {
                callback.onPlayClick();
            }
        }
    };

    private ReaderAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized ReaderAudioManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps no activity alive; a context passed on later calls is
            // ignored.
            instance = new ReaderAudioManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(PlayKeyCallback callback) {
        this.callback = callback;
    }

    public void setBookName(String name) {
        bookName = name == null ? "" : name;
        update();
    }

    public void setChapterName(String name) {
        chapterName = name == null ? "" : name;
        update();
    }

    public void setCover(Bitmap bitmap) {
        cover = bitmap;
        update();
    }

    /** 封面图片文件；读不出时没有封面 */
    public void setCoverPath(String path) {
        // A path that cannot be decoded yields null, the same as having no cover.
        setCover(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void showPlaying() {
        playing = true;
        update();
    }

    public void showPaused() {
        playing = false;
        update();
    }

    public void requestAudioFocus() {
        // Requests lasting focus on the music stream; focusListener then receives later losses.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

    /** 去掉通知，放开焦点和耳机键 */
    public void release() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        abandonAudioFocus();
        if (registered) {
            // Unregisters only after a registration, because unregistering an unknown receiver
            // throws.
            context.unregisterReceiver(playReceiver);
            registered = false;
        }
        if (session != null) {
            session.release();
            session = null;
        }
        callback = null;
        // Uses the same lock as getInstance; the singleton is cleared only if it is still this
        // object, so a newer manager stays in place.
        synchronized (ReaderAudioManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** 开始朗读后显示通知，之后随状态更新 */
    private void update() {
        // Nothing is shown before the first play; after a pause the notification keeps updating
        // because registered is already true.
        if (!playing && !registered) {
            return;
        }
        if (!registered) {
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 a receiver must state whether it is exported; it stays unexported
                // because only this app's own pending intent sends the action.
                context.registerReceiver(playReceiver, new IntentFilter(ACTION_PLAY), Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                context.registerReceiver(playReceiver, new IntentFilter(ACTION_PLAY));
            }
            registered = true;
            // The receiver and the session are created together, once, and live until release.
            session = new MediaSessionCompat(context, CHANNEL);
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent intent) {
                    KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // Only key-up is acted on, so one press gives one callback; key-down and
                    // presses without a callback are left unhandled.
                    if (key == null || key.getAction() != KeyEvent.ACTION_UP || callback == null) {
                        return false;
                    }
                    // A press counts as long when flagged or held over 1000 ms; for example, down
                    // at 5000 and up at 6200 gives 1200, which calls onPlayLongClick.
                    if ((key.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0 || key.getEventTime() - key.getDownTime() > 1000) {
                        callback.onPlayLongClick();
                    }
                    else {
                        callback.onPlayClick();
                    }
                    return true;
                }
            });
        }
        // Active only while playing; pausing deactivates the session but keeps the notification.
        session.setActive(playing);
        Notification.Builder builder;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel again with the same id does not add a second one, so this can run
            // on every update.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.reader_views_audio_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        }
        else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across updates;
        // FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent play = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_PLAY).setPackage(context.getPackageName()),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing only while playing, so a paused notification can be swiped away; the single
        // action is labelled pause or play to match the state.
        builder.setSmallIcon(R.drawable.app_icon).setContentTitle(bookName).setContentText(chapterName).setLargeIcon(cover)
            .setOngoing(playing).addAction(0, context.getString(playing ? R.string.reader_views_pause : R.string.tts_play), play);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
