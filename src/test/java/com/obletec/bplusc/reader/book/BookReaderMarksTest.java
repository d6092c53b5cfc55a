package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.client.R;
import com.neusoft.reader.ui.pageflip.PageType;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.BookNoteEditActivity;
import com.obletec.bplusc.reader.page.PageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Map;

/** BR3 to BR5: bookmarks by pull-down, the chapter list's tabs and notes on selected text, with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderMarksTest
{
    @After
    public void tearDown()
    {
        ReaderFixture.close();
    }

    /** Pulls the reading area down far enough to add or delete the page's bookmark. */
    private static void pull(BookReader reader)
    {
        long t = SystemClock.uptimeMillis();
        float x = reader.bookmarkView.getWidth() / 2f;
        reader.bookmarkView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 400; y += 40)
        {
            reader.bookmarkView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        reader.bookmarkView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The note editor opened with this intent, saved with this text. */
    private static void save(Intent edit, String text) throws Exception
    {
        BookNoteEditActivity editor = Robolectric.buildActivity(BookNoteEditActivity.class, edit).setup().get();
        ((EditText) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).setText(text);
        ReaderFixture.withText(editor.getWindow().getDecorView(), editor.getString(android.R.string.ok)).performClick();
        ReaderFixture.await(() -> editor.isFinishing());
    }

    /** BR4: a pull adds the page's bookmark, leaving sends it to the server, and the next opening has it from there. */
    @Test
    public void pulledBookmarkIsSyncedAndComesBack() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        pull(reader);
        assertEquals(1, reader.bookMarkList.size());
        assertEquals("0", reader.bookMarkList.get(0).get("location"));
        ReaderFixture.close();

        final BookReader again = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        ReaderFixture.await(() -> again.bookmarksLoaded);
        assertEquals(1, again.bookMarkList.size());
        assertEquals("0", again.bookMarkList.get(0).get("location"));
        assertTrue(again.bookMarkList.get(0).get("bookmarkID").length() > 0);

        // an add answered 3124 names the server's bookmark, which the reader then deletes there
        String reply = "<response><bookmark bookmarkId=\"" + again.bookMarkList.get(0).get("bookmarkID") + "\"/></response>";
        again.handleResult("3124", 4, DescriptionResult.parse(new ByteArrayInputStream(reply.getBytes("UTF-8"))));
        ReaderFixture.await(() -> again.getString(R.string.delete_bookmark_sucess).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** BR4: at most maxBookmarks are kept; adding one more drops the oldest into the list deleted on leaving. */
    @Test
    public void bookmarksAreCappedDroppingTheOldest() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "2"));
        for (int i = 0; i <= BookReader.maxBookmarks; i++)
        {
            final PageContent page = reader.currentPage;
            pull(reader);
            reader.pageFlipWidget.flip(PageType.NEXT_PAGE);
            ReaderFixture.await(() -> reader.currentPage != page && reader.pageFlipWidget.isIdle());
        }
        assertEquals(BookReader.maxBookmarks, reader.bookMarkList.size());
        assertEquals("0", reader.deletedBookMarkList.get(0).get("location"));
    }

    /** BR3: the catalog button shows the server's chapter list; a chapter tapped there opens in the reader. */
    @Test
    public void chapterListOpensTheChapterTapped() throws Exception
    {
        ReaderFixture.init();
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.book_catalog).performClick();
        final ListView list = (ListView) ((ViewGroup) reader.chapterListView.findViewById(R.id.chapterlist_layout)).getChildAt(0);
        ReaderFixture.await(() -> list.getAdapter().getCount() > 2);
        assertTrue(reader.chapterListLayer.isShowing());
        list.performItemClick(null, 3, 3);
        ReaderFixture.await(() -> reader.chapterInfo2 != null && "3".equals(reader.chapterInfo2.getChapterId()) && reader.currentPage != null);
        assertTrue(reader.currentPage.getText().startsWith("第3章"));
        assertTrue(!reader.chapterListLayer.isShowing());
    }

    /** BR3: the chapter list's bookmarks tab lists the bookmark pulled on the second page; tapping it reopens the reader there. */
    @Test
    public void bookmarksTabOpensTheBookmarkTapped() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        ReaderFixture.await(() -> reader.bookmarksLoaded);
        final PageContent first = reader.currentPage;
        reader.pageFlipWidget.flip(PageType.NEXT_PAGE);
        ReaderFixture.await(() -> reader.currentPage != first && reader.pageFlipWidget.isIdle());
        pull(reader);
        final String location = reader.bookMarkList.get(0).get("location");
        assertTrue(Integer.parseInt(location) > 0);
        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.book_catalog).performClick();
        reader.chapterListView.findViewById(R.id.read_bookmark_list).performClick();
        final ListView marks = (ListView) reader.chapterListView.findViewById(R.id.bookmark_list);
        // The newest bookmark is listed last, by its chapter's name.
        int last = marks.getAdapter().getCount() - 1;
        Map<?, ?> mark = (Map<?, ?>) marks.getAdapter().getItem(last);
        assertEquals(location, mark.get("location"));
        assertEquals(mark.get("chapterName"), ((TextView) marks.getAdapter().getView(last, null, marks)).getText().toString());
        marks.performItemClick(null, last, last);
        ReaderFixture.await(() -> reader.currentPage != null && reader.currentPage.getPageEntry() != null
                && reader.currentPage.getPageEntry().getStart() == Integer.parseInt(location));
        assertTrue(!reader.chapterListLayer.isShowing());
    }

    /** BR5: a long press selects a phrase; its menu's note opens the editor, and the note saved comes back to the reader. */
    @Test
    public void selectionBecomesANote() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        String selected = ReaderFixture.select(reader);

        reader.notePopup.getContentView().findViewById(R.id.note_button).performClick();
        Intent edit = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookNoteEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(selected, edit.getStringExtra("digest"));
        assertTrue(!reader.contentDisplayView.hasSelection());

        save(edit, "好句子");
        BookNote note = (BookNote) reader.getNotes().get(0);
        assertEquals("好句子", note.getContent());
        assertEquals(selected, note.getDigest());
        assertEquals(reader.currentPage.getPosition(reader.currentPage.getText().indexOf(selected)), note.getStartPosition());
        assertTrue(note.getNoteId().length() > 0);
    }

    /** The notes tab's long-press menu: NoteDialog's button of this kind. */
    private static void noteMenu(ListView notes, int button)
    {
        notes.getOnItemLongClickListener().onItemLongClick(notes, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BR5: the chapter list's notes tab edits a note, which the server keeps (modifyNote), and deletes it there (deleteNote). */
    @Test
    public void notesTabEditsAndDeletesANote() throws Exception
    {
        Application app = ReaderFixture.init();
        ReaderFixture.login(app);
        Bundle add = new Bundle();
        for (String[] field : new String[][] { { "contentId", "1001" }, { "chapterId", "1" }, { "startPosition", "0" },
                { "endPosition", "3" }, { "digest", "第1章" }, { "content", "旧" }, { "clientVerType", "1" } })
        {
            add.putString(field[0], field[1]);
        }
        String noteId = AbsPresenter.post("addNote", add).getChild("note").getAttribute("noteId");
        final BookReader reader = ReaderFixture.open(ReaderFixture.intent("1001", "1"));
        ReaderFixture.await(() -> reader.getNotes() != null && reader.getNotes().size() == 1);
        reader.toolsBar.show();
        reader.toolsBar.findViewById(R.id.book_catalog).performClick();
        reader.chapterListView.findViewById(R.id.read_note_list).performClick();
        final ListView notes = (ListView) reader.chapterListView.findViewById(R.id.note_list);
        assertEquals(1, notes.getAdapter().getCount());

        noteMenu(notes, DialogInterface.BUTTON_NEUTRAL);
        Intent edit = shadowOf(reader).getNextStartedActivity();
        assertEquals(noteId, edit.getStringExtra("NOTE_ID_TAG"));
        save(edit, "新");
        assertEquals("新", ((BookNote) notes.getAdapter().getItem(0)).getContent());
        Bundle book = new Bundle();
        book.putString("contentId", "1001");
        assertEquals("新", AbsPresenter.post("getNotes", book).getChild("note").getAttribute("content"));

        noteMenu(notes, DialogInterface.BUTTON_NEGATIVE);
        ReaderFixture.await(() -> reader.getNotes().isEmpty());
        // The loading shown while the note is deleted is gone, so the list takes touches again.
        assertTrue(!reader.chapterListView.isDialogShowing());
        assertEquals(0, notes.getAdapter().getCount());
        assertTrue(AbsPresenter.post("getNotes", book).getChildren("note").isEmpty());
    }
}
