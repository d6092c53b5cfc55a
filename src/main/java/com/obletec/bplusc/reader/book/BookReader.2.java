package com.obletec.bplusc.reader.book;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.MonthTicketRsp;
import com.obletec.bplusc.reader.ReaderListener;
import com.obletec.bplusc.reader.ToolbarButton;
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * Activity that receives reader events through ReaderListener and keeps the open book's state in
 * the fields below.
 */
public class BookReader extends CMActivity implements ReaderListener {

    /**
     * These fields are package-private, so other classes in this package can read and change them
     * directly.
     */
    ChapterInfo2Rsp chapterCache;
    ChapterInfo2Rsp pendingChapter;
    boolean isBookOpened;
    private MonthTicketRsp readerHelper;
    SpeechSynthesizer speechSynthesizer;
    boolean dialogShown;
    boolean bottomBarVisible;
    int pageDirection;
    int pageIndex;
    int offsetIndex;
    boolean autoTurnEnabled;
    ToolbarButton currentAction;
    boolean isDraggingPage;
    boolean chapterLoaded;
    boolean bookLoading;
    boolean isChapterEnd;
    Intent pendingIntent;
    boolean bookmarkPending;
    boolean bookmarkRequesting;
    boolean resumePending;
}
