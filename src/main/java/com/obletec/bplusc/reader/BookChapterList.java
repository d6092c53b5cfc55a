/*
 * Chapter list screen. The intent's book details go to ChapterListLayout, and a ChapterLoader
 * created with the content id fetches the list, reporting back through onResult and onError. After
 * each result the layout is redrawn from the loader's whole list so far, plus whether every
 * chapter is in; tapping the list footer calls loadRemaining for the rest. Choosing a chapter
 * starts the reader picked by content type, passes it the content and chapter ids, and closes this
 * screen. The newest screen is reachable through a static instance.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.chapter.ChapterListCallback;
import com.obletec.bplusc.reader.book.chapter.ChapterListLayout;
import com.obletec.bplusc.reader.book.chapter.ChapterLoader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 内容的章节目录（页面打开，CONTENT_ID_TAG、CONTENT_TYPE_TAG、BOOK_NAME_TAG、BIG_LOGO_TAG、authorName）：
 * 向服务端分段取目录，列表尾续取其余章节；点一章打开该内容的阅读器（杂志为杂志阅读器）并关闭目录。
 */
public class BookChapterList extends CMActivity implements ChapterListCallback, ConfirmCancelListener,
        AdapterView.OnItemClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this screen, so an older
     * screen's destroy does not clear a newer one.
     */
    private static BookChapterList instance;

    private ChapterListLayout listLayout;

    private ChapterLoader loader;

    public static BookChapterList getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.screens_chapter_list);
        Intent intent = getIntent();
        String name = intent.getStringExtra("BOOK_NAME_TAG");
        setTitleBarText(name == null ? "" : name);
        listLayout = (ChapterListLayout) findViewById(R.id.screens_chapter_list);
        listLayout.setBookInfo(intent.getStringExtra("CONTENT_TYPE_TAG"), intent.getStringExtra("CONTENT_ID_TAG"),
                intent.getStringExtra("BIG_LOGO_TAG"), intent.getStringExtra("authorName"), name);
        listLayout.setListener(this);
        listLayout.setOnItemClickListener(this);
        // The loader's callbacks update listLayout, which is set up above.
        loader = new ChapterLoader(this, intent.getStringExtra("CONTENT_ID_TAG"), this);
    }

    /** 点章节时打开的阅读器 */
    protected Class<?> getReaderClass() {
        // Content type "3" opens MagazineReader; any other value, including none, opens
        // BookReader.
        return "3".equals(getIntent().getStringExtra("CONTENT_TYPE_TAG")) ? MagazineReader.class : BookReader.class;
    }

    @Override
    public void onResult(ChapterListRsp rsp, int code) {
        // Code 5 with no response only sets status 3 and leaves the list as it is. Every other
        // result redraws from the loader's stored list, and rsp itself is not read.
        if (code == 5 && rsp == null) {
            listLayout.setListStatus(3);
            return;
        }
        listLayout.setChapterData(loader.getChapterListRsp(), true, loader.isAllLoaded(), false);
        // The same status onError sets.
        listLayout.setListStatus(-1);
    }

    @Override
    public void onError(String code, int requestType) {
        listLayout.setListStatus(-1);
        String message = ErrorMessages.getMessage(code);
        // Falls back to the generic network error text when ErrorMessages has no message for the
        // code.
        Toast.makeText(this, message != null ? message : getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
    }

    /** 列表尾：本地分册图书才有，这里的目录都在线 */
    @Override
    public void onConfirm() {
    }

    /** 列表尾：续取其余章节 */
    @Override
    public void onCancel() {
        // Each footer tap asks the loader for the remaining chapters.
        loader.loadRemaining(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterListRsp_ChapterInfo info = (ChapterListRsp_ChapterInfo) parent.getItemAtPosition(position);
        // Only chapter rows open the reader; other row types and a null item are ignored.
        if (info == null || info.getType() != ChapterListRsp_ChapterInfo.TYPE_CHAPTER) {
            return;
        }
        Intent intent = new Intent(this, getReaderClass());
        intent.putExtra("CONTENT_ID_TAG", getIntent().getStringExtra("CONTENT_ID_TAG"));
        // Extra names change between the two intents: BOOK_NAME_TAG arrives but BOOKNAME_TAG is
        // sent, and authorName becomes AUTHOR_NAME_TAG.
        intent.putExtra("CHAPTER_ID_TAG", info.getValue());
        intent.putExtra("BOOKNAME_TAG", getIntent().getStringExtra("BOOK_NAME_TAG"));
        intent.putExtra("BIG_LOGO_TAG", getIntent().getStringExtra("BIG_LOGO_TAG"));
        intent.putExtra("AUTHOR_NAME_TAG", getIntent().getStringExtra("authorName"));
        startActivity(intent);
        // The list is closed, so going back from the reader does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        loader.cancel();
        // Only clears the static reference if no newer screen has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
