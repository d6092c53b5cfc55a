package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.page.PageData;
import com.obletec.bplusc.util.Logger;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.HtmlViewerObserver;

import java.io.File;

/**
 * 本地书加载器：opens a txt, epub or umd file on BookLoadThread, shows its first page through
 * PageParseThread and then lists its chapters through ChapterParseThread; afterwards it turns
 * pages and chapters for the reader. The threads report through mBookHandler (5 started, 6 book
 * read) and mPageHandler (ReaderMessageHandler).
 */
final class LocalBookLoader implements PageDataProvider.PageFitter {
    Context mContext;
    Handler mBookHandler;
    Handler mPageHandler;
    PageDataProvider mPageProvider;
    /** The file's extension */
    String mBookType;
    boolean mIsTxtBook;
    boolean mIsNotTxtBook;
    /** The chapter on screen */
    ChapterItem mCurrentChapter;
    ChapterItem mFirstChapter;
    /** True once the chapters are known: pages then stop at the ends of mCurrentChapter. */
    boolean mChaptersListed;
    /** Where the page observers read next */
    int mCurrentOffset;
    LoadStateListener mLoadStateListener;
    private final LocalBookReader reader;
    private final HtmlViewer viewer;
    private final HtmlViewerObserver nextObserver = new NextPageObserver(this);
    private final HtmlViewerObserver previousObserver = new PreviousPageObserver(this);
    private String path;
    private int startOffset;
    /** The page on screen */
    private PageData page;

    LocalBookLoader(HtmlViewer viewer, LocalBookReader reader) {
        this.viewer = viewer;
        this.reader = reader;
        mContext = reader;
        mPageHandler = new ReaderMessageHandler(this);
        mBookHandler = new BookLoadHandler(this);
    }

    final void setLoadListener(LoadStateListener listener) {
        mLoadStateListener = listener;
    }

    /**
     * Opens the book at offsetInChapter in the chapter entry points at (by href for epub, by
     * chapterOffset otherwise).
     */
    final void load(String filePath, ChapterItem entry, int offsetInChapter) {
        path = filePath;
        mBookType = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        mCurrentChapter = new ChapterItem(entry.title, entry.href);
        mCurrentChapter.chapterOffset = entry.chapterOffset;
        startOffset = offsetInChapter;
        new BookLoadThread(this).start();
    }

    /** Reads the book; a book that can not be read is reported as message -1. */
    final PageDataProvider createProvider() {
        try {
            PageDataProvider provider = new PageDataProvider(this, new File(path), mBookType);
            provider.fitter = this;
            return provider;
        }
        catch (Exception e) {
            Logger.error("PageDataProvider", "can't read " + path, e);
            Handler handler = mPageHandler;
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
            return null;
        }
    }

    /** The viewer tells how much text fills one of its pages. */
    @Override
    public final int fit(String text, boolean forward) {
        return forward ? viewer.fit(text, 0) : text.length() - viewer.fitBack(text, text.length());
    }

    /**
     * Finds the first page, on PageParseThread. A txt chapter is known by its offset until the
     * chapters are listed and reaches to the end of the file meanwhile; a saved offset past the
     * chapter's end opens the chapter at its start.
     */
    static boolean isPageDataReady(LocalBookLoader owner) {
        ChapterItem chapter = owner.mCurrentChapter;
        if (owner.mIsTxtBook) {
            long length = owner.mPageProvider.length();
            if (chapter.chapterOffset < 0 || chapter.chapterOffset > length) {
                chapter.chapterOffset = 0;
            }
            chapter.baseOffset = chapter.chapterOffset;
            chapter.length = length - chapter.baseOffset;
            chapter.chapterId = String.valueOf(chapter.chapterOffset);
        }
        else {
            chapter = owner.mPageProvider.find(chapter);
            if (chapter == null) {
                chapter = owner.mPageProvider.chapters.get(0);
            }
        }
        boolean inside = owner.startOffset >= 0 && owner.startOffset < chapter.length;
        owner.page = owner.readFrom(chapter, inside ? (int) chapter.baseOffset + owner.startOffset : -1);
        return owner.page != null;
    }

    /** Shows the first page in the reader, then lists the chapters. */
    static void refreshPageData(LocalBookLoader owner) {
        owner.reader.refreshPage();
        new ChapterParseThread(owner).start();
    }

    /**
     * Once the chapters are listed, a txt page learns its chapter (and shows its title); the
     * chapter list fills.
     */
    final void updateChapterState() {
        if (mIsTxtBook && page != null && mPageProvider.chapterAt(page.getStart()) != null) {
            mCurrentChapter = mPageProvider.chapterAt(page.getStart());
            if (reader != null) {
                reader.refreshPage();
            }
        }
        if (reader != null && reader.chapterList != null) {
            reader.chapterList.setChapters(mPageProvider.chapters);
        }
    }

    final void onLoadFailed() {
        release();
        if (reader != null) {
            reader.finish();
        }
    }

    final void release() {
        mPageHandler = null;
        mBookHandler = null;
        mLoadStateListener = null;
    }

    /**
     * The page starting at offset in chapter, or at its start for offset -1; a chapter without
     * text there gives the next chapter's first page. Null, and nothing moves, when there is none.
     */
    private PageData readFrom(ChapterItem chapter, int offset) {
        ChapterItem current = mCurrentChapter;
        for (ChapterItem c = chapter; c != null; c = mPageProvider.step(c, 1), offset = -1) {
            mCurrentChapter = c;
            mCurrentOffset = offset < 0 ? (int) c.baseOffset : offset;
            PageData data = (PageData) new RangePageObserver(this, c).a(true);
            if (data != null) {
                return data;
            }
        }
        mCurrentChapter = current;
        return null;
    }

    private PageContent show(PageData data) {
        if (data == null) {
            return null;
        }
        page = data;
        return new PageContent(data, mCurrentChapter, getPosition());
    }

    /** The next page, across chapter ends; null after the book's last page. */
    final PageContent nextPage() {
        if (page == null) {
            return null;
        }
        mCurrentOffset = page.getStart() + page.getLength();
        PageData data = (PageData) nextObserver.a(true);
        return show(data != null ? data : readFrom(mPageProvider.step(mCurrentChapter, 1), -1));
    }

    /** The previous page, across chapter starts; null before the book's first page. */
    final PageContent previousPage() {
        if (page == null) {
            return null;
        }
        ChapterItem current = mCurrentChapter;
        mCurrentOffset = page.getStart();
        PageData data = (PageData) previousObserver.a(false);
        for (ChapterItem c = current; data == null && (c = mPageProvider.step(c, -1)) != null; ) {
            mCurrentChapter = c;
            mCurrentOffset = (int) (c.baseOffset + c.length);
            data = (PageData) previousObserver.a(false);
        }
        if (data == null) {
            mCurrentChapter = current;
        }
        return show(data);
    }

    /** The page on screen laid out again from its start, e.g. after a font change. */
    final PageContent reloadPage() {
        if (page == null) {
            return null;
        }
        mCurrentOffset = page.getStart();
        return show((PageData) nextObserver.a(true));
    }

    final void resetLayout() {
        reloadPage();
    }

    /** The next chapter's first page; the page on screen again when there is no next chapter. */
    final PageContent nextChapter() {
        return goTo(mPageProvider == null ? null : mPageProvider.step(mCurrentChapter, 1), -1);
    }

    final PageContent previousChapter() {
        return goTo(mPageProvider == null ? null : mPageProvider.step(mCurrentChapter, -1), -1);
    }

    final PageContent seekToChapter(int chapterIndex) {
        boolean valid = mPageProvider != null && chapterIndex >= 0 && chapterIndex < mPageProvider.chapters.size();
        return goTo(valid ? mPageProvider.chapters.get(chapterIndex) : null, -1);
    }

    /** The chapter a table of contents entry points at, from its start or at the opening offset. */
    final PageContent gotoTocEntry(ChapterItem entry, boolean fromStart) {
        ChapterItem c = mPageProvider == null ? null : mPageProvider.find(entry);
        return goTo(c, fromStart || c == null ? -1 : (int) c.baseOffset + startOffset);
    }

    /**
     * progress: percent of the book's characters before the page. The page starts at the first
     * character at or past that share, so that its own progress reads the same percent; 100 shows
     * the book's last page.
     */
    final PageContent seekToProgress(int progress) {
        long length = mPageProvider == null ? 0 : mPageProvider.length();
        return seekToPosition((length * Math.max(0, Math.min(100, progress)) + 99) / 100);
    }

    /** The page starting at position, in characters from the book's start (getOffset). */
    final PageContent seekToPosition(long position) {
        if (mPageProvider == null || page == null) {
            return show(page);
        }
        ChapterItem c = mPageProvider.chapterAt(position);
        if (c == null) {
            // txt chapters not listed yet: the offset is the position
            c = mCurrentChapter;
            position += c.chapterOffset - c.baseOffset;
        }
        int offset = (int) (c.baseOffset + position - c.chapterOffset);
        int end = (int) (c.baseOffset + c.length);
        if (offset < end) {
            return goTo(c, offset);
        }
        // past the chapter's end (100%): its last page, laid out back from the end
        ChapterItem current = mCurrentChapter;
        mCurrentChapter = c;
        mCurrentOffset = end;
        PageData data = (PageData) previousObserver.a(false);
        if (data == null) {
            mCurrentChapter = current;
        }
        return show(data != null ? data : page);
    }

    private PageContent goTo(ChapterItem chapter, int offset) {
        PageData data = chapter == null ? null : readFrom(chapter, offset);
        return show(data != null ? data : page);
    }

    /** Percent of the book's characters before the page on screen. */
    final int getPosition() {
        long length = mPageProvider == null ? 0 : mPageProvider.length();
        if (page == null || length == 0) {
            return 0;
        }
        return (int) (100L * getOffset() / length);
    }

    /** The book's characters before the page on screen. */
    final int getOffset() {
        return page == null ? 0 : (int) (mCurrentChapter.chapterOffset + page.getStart() - mCurrentChapter.baseOffset);
    }

    /** Whether the page on screen is its chapter's last. */
    final boolean isLastPage() {
        return page == null
                || page.getStart() + page.getLength() >= mCurrentChapter.baseOffset + mCurrentChapter.length;
    }

    /** Whether there is a page after (next) or before the page on screen, in any chapter. */
    final boolean hasPage(boolean next) {
        if (page == null) {
            return false;
        }
        long low = mIsTxtBook && !mChaptersListed ? 0 : mCurrentChapter.baseOffset;
        if (next ? !isLastPage() : page.getStart() > low) {
            return true;
        }
        int step = next ? 1 : -1;
        for (ChapterItem c = mPageProvider.step(mCurrentChapter, step); c != null; c = mPageProvider.step(c, step)) {
            if (c.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page after the one on screen, or the first page of chapter when that is another
     * chapter; the reader's position does not move.
     */
    final PageContent buildPageContent(String chapterId, ChapterItem chapter) {
        ChapterItem current = mCurrentChapter;
        int offset = mCurrentOffset;
        PageData onScreen = page;
        ChapterItem target = chapter == null || mPageProvider == null ? null : mPageProvider.find(chapter);
        PageContent content = target == null || target == current ? nextPage() : show(readFrom(target, -1));
        mCurrentChapter = current;
        mCurrentOffset = offset;
        page = onScreen;
        return content;
    }

    /** The cover image of an epub or umd book, or null. */
    static Bitmap getBookCover(String filePath) {
        try {
            byte[] image = null;
            if (filePath.toLowerCase().endsWith(".epub")) {
                EpubBook epub = new EpubBook(new File(filePath));
                try {
                    image = epub.cover();
                }
                finally {
                    epub.close();
                }
            }
            else if (filePath.toLowerCase().endsWith(".umd")) {
                image = new UmdBook(PageDataProvider.readFile(new File(filePath))).cover;
            }
            return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        catch (Exception e) {
            return null;
        }
    }
}
