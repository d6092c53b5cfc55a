/*
 * Exercises PageDataProvider and LocalBookLoader directly on files written to a temporary folder.
 * open writes the bytes, builds a provider whose fitter always answers ten characters a page, and
 * installs it as the loader's provider. The tests then set the loader's fields (current chapter,
 * offset, whether chapters are listed) before asking the page observers or the loader for pages.
 * The in-memory epub and umd builders are package-visible, so the activity tests reuse the same
 * books.
 */
package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obletec.bplusc.reader.catalog.model.ChapterItem;
import com.obletec.bplusc.reader.page.PageContent;
import com.obletec.bplusc.reader.page.PageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The local book engine: reading txt, epub and umd files and cutting pages from them. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookEngineTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both constructor arguments are null; the tests reach the loader only through its fields and
     * its page methods.
     */
    private final LocalBookLoader loader = new LocalBookLoader(null, null);

    private PageDataProvider open(String type, byte[] content) throws IOException
    {
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        // Books that are refused surface here as an IOException from open, which the refusal test
        // expects.
        PageDataProvider provider = new PageDataProvider(loader, file, type);
        // ten characters a page
        provider.fitter = (text, forward) -> 10;
        // The observers and the loader's own page methods fetch pages through this field, so it
        // must point at the provider just built.
        loader.mPageProvider = provider;
        return provider;
    }

    private String chapterText(PageDataProvider provider, int chapter)
    {
        // Setting the current chapter bounds the pages to that chapter. Each call asks for the
        // page at the length read so far, starting at 0, so the joined pages must be contiguous;
        // null ends the loop at the chapter's end.
        loader.mCurrentChapter = provider.chapters.get(chapter);
        StringBuilder text = new StringBuilder();
        for (PageData page; (page = provider.getPageData(text.length(), true)) != null; )
        {
            text.append(page.getText());
        }
        return text.toString();
    }

    @Test
    public void txtEncodingComesFromTheByteOrderMarkOrTheBytes() throws Exception
    {
        String text = "第一章 归来\r\nend";
        // Decoding drops the byte order mark and turns each CRLF into a plain LF.
        String expected = "第一章 归来\nend";
        byte[] utf8Bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        assertEquals(expected, PageDataProvider.decode(concat(utf8Bom, text.getBytes("UTF-8"))));
        assertEquals(expected, PageDataProvider.decode(concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes("UTF-16LE"))));
        assertEquals(expected, PageDataProvider.decode(concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, text.getBytes("UTF-16BE"))));
        // Without a byte order mark the encoding is judged from the bytes alone; UTF-8 and GBK
        // input must both decode to the same text.
        assertEquals(expected, PageDataProvider.decode(text.getBytes("UTF-8")));
        assertEquals(expected, PageDataProvider.decode(text.getBytes("GBK")));
    }

    @Test
    public void txtChaptersStartAtTheirHeadingsAndCoverTheWholeText()
    {
        // "第二章" in the middle of a line is not a heading, while "Chapter 2 Again" at a line start
        // is. The three characters "序言\n" before the first heading become an untitled chapter of
        // length 3.
        String text = "序言\n第一章 开始\n正文，第二章不是标题\nChapter 2 Again\n更多";
        List<ChapterItem> chapters = PageDataProvider.scanChapters(text);
        assertEquals(3, chapters.size());
        assertEquals("", chapters.get(0).title);
        assertEquals("第一章 开始", chapters.get(1).title);
        assertEquals("Chapter 2 Again", chapters.get(2).title);
        // The first heading starts at offset 3.
        assertEquals(text.indexOf("第一章"), chapters.get(1).chapterOffset);
        // A txt chapter's id is its offset written in decimal, and its base offset equals that
        // offset.
        assertEquals(String.valueOf(chapters.get(2).chapterOffset), chapters.get(2).chapterId);
        assertEquals(chapters.get(2).chapterOffset, chapters.get(2).baseOffset);
        // The last chapter runs to the end of the text, and chapter 0's length equals chapter 1's
        // offset, so the chapters tile the text from 0 without gaps.
        assertEquals(text.length(), chapters.get(2).chapterOffset + chapters.get(2).length);
        assertEquals(chapters.get(1).chapterOffset, chapters.get(0).length);
    }

    @Test
    public void epubChaptersFollowTheSpineWithTitlesFromTheNcx() throws Exception
    {
        // With an empty argument no encryption entry is written, so the book is readable.
        PageDataProvider provider = open("epub", epub(""));
        assertEquals(3, provider.chapters.size());
        // Chapters follow the spine order c0, c1, c2; the cover has no entry in the table of
        // contents, so its title is empty.
        assertEquals("OEBPS/cover.xhtml", provider.chapters.get(0).href);
        assertEquals("", provider.chapters.get(0).title);
        assertEquals("One", provider.chapters.get(1).title);
        // The href is the zip path with the manifest's %20 turned into a space, and an epub
        // chapter's id is that path.
        assertEquals("OEBPS/text/ch 2.xhtml", provider.chapters.get(2).href);
        assertEquals("OEBPS/text/ch 2.xhtml", provider.chapters.get(2).chapterId);
        // The entity &amp; in the table-of-contents label is unescaped. The nested navPoint and
        // the #top fragment on chapter one's link still resolve.
        assertEquals("Two & more", provider.chapters.get(2).title);
        // The head (title, style) and the comment are dropped, each paragraph ends up on its own
        // line, and &amp;, &lt; and &#62; are decoded.
        assertEquals("Hello\nWorld & co <ok>", chapterText(provider, 1));
        // The cover adds no text, so chapter two starts where chapter one's 21 characters end.
        assertEquals(provider.chapters.get(1).length, provider.chapters.get(2).chapterOffset);
    }

    @Test
    public void unreadableEpubAndUmdBooksAreRefused() throws Exception
    {
        // An encryption.xml that lists ch1.xhtml as encrypted makes the epub unreadable.
        String encryption = "<encryption><EncryptedData><CipherData><CipherReference URI=\"OEBPS/ch1.xhtml\"/>"
                + "</CipherData></EncryptedData></encryption>";
        byte[] comic = umd(2);
        // Three books must each be refused: an encrypted epub, a umd whose type byte is 2, and
        // plain text given the umd type.
        Object[][] books = { { "epub", epub(encryption) }, { "umd", comic }, { "umd", "plain text".getBytes() } };
        for (Object[] book : books)
        {
            try
            {
                open((String) book[0], (byte[]) book[1]);
                // Reached only if open returned without throwing.
                fail(book[0] + " was read");
            }
            catch (IOException expected)
            {
                // refused
            }
        }
    }

    @Test
    public void umdTextIsInflatedAndCutAtTheChapterOffsets() throws Exception
    {
        PageDataProvider provider = open("umd", umd(1));
        // The umd's offset block holds byte offsets 0 and 12. In UTF-16 that is character offset
        // 6, the length of "Start" plus the separator, and it is chapter two's id.
        assertEquals(2, provider.chapters.size());
        assertEquals("Opening", provider.chapters.get(0).title);
        assertEquals("Second", provider.chapters.get(1).title);
        assertEquals("6", provider.chapters.get(1).chapterId);
        // The U+2029 paragraph separator in the inflated text comes out as a newline.
        assertEquals("Start\n", chapterText(provider, 0));
        assertEquals("Then the rest of it", chapterText(provider, 1));
    }

    @Test
    public void pagesJoinUpForwardAndBackwardAndStopAtTheChapterEnds() throws Exception
    {
        // Chapter 0 is the first line, 26 characters with its newline. The heading line "第二章 x\n"
        // starts at 26 and the whole text is 48 characters.
        String text = "0123456789abcdefghijABCDE\n第二章 x\nklmnopqrstuvwxyz";
        PageDataProvider provider = open("txt", text.getBytes("UTF-8"));
        loader.mCurrentChapter = new ChapterItem("", null);
        NextPageObserver next = new NextPageObserver(loader);
        PreviousPageObserver previous = new PreviousPageObserver(loader);
        loader.mCurrentOffset = 0;
        StringBuilder read = new StringBuilder();
        // No chapters are listed yet, so pages run ten characters at a time over the whole text,
        // ignoring the heading, and each starts where the last one ended.
        for (PageData page; (page = (PageData) next.a(true)) != null; )
        {
            assertEquals(read.length(), page.getStart());
            read.append(page.getText());
        }
        assertEquals(text, read.toString());
        // After the forward pass the backward page ends at the text's end, 48, so it starts at 38.
        // Fetching it also moves the loader's offset there.
        PageData page = (PageData) previous.a(false);
        assertEquals(text.length() - 10, page.getStart());
        assertEquals(page.getStart(), loader.mCurrentOffset);

        // with the chapters known a page ends at its chapter's end
        loader.mCurrentChapter = provider.getFirstChapter();
        // Once chapters count as listed, a page ends at its chapter's end.
        loader.mChaptersListed = true;
        loader.mCurrentOffset = 20;
        // From offset 20, chapter 0 has only "ABCDE\n" left, six characters, so the page is
        // shorter than ten and the next request returns null.
        assertEquals("ABCDE\n", ((PageData) next.a(true)).getText());
        assertNull(next.a(true));
        loader.mCurrentChapter = provider.chapters.get(1);
        // Chapter one's base offset is 26, so the offset is 29. The backward page is the three
        // characters from the chapter's start, and nothing lies before that inside the chapter.
        loader.mCurrentOffset = (int) loader.mCurrentChapter.baseOffset + 3;
        assertEquals("第二章", ((PageData) previous.a(false)).getText());
        assertNull(previous.a(false));
    }

    @Test
    public void pagesTurnAcrossChapterEndsAndStopAtTheBookEnds() throws Exception
    {
        PageDataProvider provider = open("epub", epub(""));
        ChapterItem one = provider.chapters.get(1);
        loader.mCurrentChapter = new ChapterItem("", "OEBPS/ch1.xhtml");
        // The placeholder chapter carries only an href; getting ready swaps it for the provider's
        // own chapter with that href.
        assertTrue(LocalBookLoader.isPageDataReady(loader));
        assertEquals(one, loader.mCurrentChapter);
        // the cover chapter before it has no text
        assertFalse(loader.hasPage(false));
        // With the empty cover before chapter one, no previous page exists and previousPage
        // returns null.
        assertNull(loader.previousPage());
        int pages = 0;
        // Chapter one's 21 characters fill three pages at ten a page; the loop counts nextPage
        // calls until the current chapter changes.
        for (; loader.mCurrentChapter == one; pages++)
        {
            assertNotNull(loader.nextPage());
        }
        assertEquals(3, pages);
        assertEquals(provider.chapters.get(2), loader.mCurrentChapter);
        // Chapter two, "Two", is the last chapter and fits in one page, so there is nothing after
        // it.
        assertFalse(loader.hasPage(true));
        assertNull(loader.nextPage());
        assertNotNull(loader.previousPage());
        assertEquals(one, loader.mCurrentChapter);
        // Turning back across the chapter boundary lands on a page that ends at chapter one's end:
        // offset 21 - 10 = 11.
        assertEquals(one.length - 10, loader.mCurrentOffset);
    }

    @Test
    public void progressIsTheShareOfTheBookBeforeThePage() throws Exception
    {
        PageDataProvider provider = open("epub", epub(""));
        loader.mCurrentChapter = new ChapterItem("", null);
        assertTrue(LocalBookLoader.isPageDataReady(loader));
        // The chapters hold 0, 21 and 3 characters, 24 in all, and half of them, 12, lies in
        // chapter one.
        loader.seekToProgress(50);
        assertEquals(provider.chapters.get(1), loader.mCurrentChapter);
        assertEquals(50, loader.getPosition());
        ChapterItem last = provider.chapters.get(2);
        // the book's last page: the whole of its short last chapter
        PageContent end = loader.seekToProgress(100);
        assertEquals(last, loader.mCurrentChapter);
        // At 100 the page starts at the last chapter's base offset and ends at base offset plus
        // length, so the whole final chapter is on it.
        assertEquals(last.baseOffset, end.getStartPosition());
        assertEquals(last.baseOffset + last.length, end.getEndPosition());
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Builds the epub as an in-memory zip. The container points to OEBPS/content.opf and the
     * manifest hrefs are relative to its folder. The entries mix quote styles, use a %20 in one
     * href, and nest one navPoint in another.
     */
    static byte[] epub(String encryption) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[][] entries = {
            { "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\" "
                    + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>" },
            { "META-INF/encryption.xml", encryption },
            { "OEBPS/content.opf", "<package><manifest><item id=\"ncx\" href=\"toc.ncx\"/>"
                    + "<item id=\"c0\" href=\"cover.xhtml\"/><item id='c1' href='ch1.xhtml'/>"
                    + "<item id=\"c2\" href=\"text/ch%202.xhtml\"/></manifest><spine toc=\"ncx\">"
                    + "<itemref idref=\"c0\"/><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
            { "OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>One</text></navLabel>"
                    + "<content src=\"ch1.xhtml#top\"/><navPoint id=\"n2\"><navLabel><text>Two &amp; more</text>"
                    + "</navLabel><content src=\"text/ch%202.xhtml\"/></navPoint></navPoint></navMap></ncx>" },
            { "OEBPS/cover.xhtml", "<html><body><img src=\"c.jpg\"/></body></html>" },
            { "OEBPS/ch1.xhtml", "<html><head><title>T</title><style>p{}</style></head><body>\n<p>Hello</p>\n"
                    + "<p>World &amp; <!-- x --> co &lt;ok&#62;</p></body></html>" },
            { "OEBPS/text/ch 2.xhtml", "<html><body><p>Two</p></body></html>" } };
        for (String[] entry : entries)
        {
            // Entries with empty content are left out of the zip, so epub("") has no
            // encryption.xml at all.
            if (entry[1].length() > 0)
            {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes("UTF-8"));
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A umd of the given type (1 text) with two chapters */
    static byte[] umd(int type) throws IOException
    {
        // 25 characters: "Start", one U+2029 separator and 19 more, so the length chunk below
        // carries 50 bytes.
        String text = "Start\u2029Then the rest of it";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE });
        chunk(out, 0x01, new byte[] { (byte) type, 0, 0 });
        chunk(out, 0x0B, int32(text.length() * 2));
        chunk(out, 0x83, int32(7));
        // Block 7 is paired with the chunk that carries int32(7). It holds the two chapter offsets
        // in bytes: 0 and 12.
        block(out, 7, concat(int32(0), int32(12)));
        chunk(out, 0x84, int32(8));
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String title : new String[] { "Opening", "Second" })
        {
            // Each title is written as one length byte counting UTF-16 bytes, then its UTF-16LE
            // bytes; "Opening" is 14.
            titles.write(title.length() * 2);
            titles.write(title.getBytes("UTF-16LE"));
        }
        block(out, 8, titles.toByteArray());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(text.getBytes("UTF-16LE"));
        deflater.close();
        // The text is stored deflated in block 9, and block 10 refers back to it by that number.
        block(out, 9, zipped.toByteArray());
        chunk(out, 0x81, int32(10));
        block(out, 10, int32(9));
        // The value is the final file size: the chunk about to be written is a 5-byte header plus
        // a 4-byte int, hence out.size() + 9.
        chunk(out, 0x0C, int32(out.size() + 9));
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, int type, byte[] data) throws IOException
    {
        // The chunk header is '#', the type as two little-endian bytes, a zero byte, then one
        // length byte counting the 5 header bytes plus the data.
        out.write(new byte[] { '#', (byte) type, (byte) (type >> 8), 0, (byte) (5 + data.length) });
        out.write(data);
    }

    private static void block(ByteArrayOutputStream out, int check, byte[] data) throws IOException
    {
        // The block is '$', an int32 check number, an int32 length counting the 9 header bytes
        // plus the data, then the data.
        out.write('$');
        out.write(int32(check));
        out.write(int32(9 + data.length));
        out.write(data);
    }

    private static byte[] int32(int v)
    {
        // Little-endian: the lowest byte comes first, so 12 is written as 12, 0, 0, 0.
        return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
    }
}
