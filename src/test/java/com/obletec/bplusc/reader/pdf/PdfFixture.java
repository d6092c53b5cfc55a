package com.obletec.bplusc.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PDFs of the tests and the PDF engine they are read with.
 *
 * Robolectric 4.18.1 has no shadow for android.graphics.pdf: PdfDocument cannot write (its native
 * document is 0, "document is closed!") and PdfRenderer cannot open (PdfDocumentProxy.createFromFd
 * is native and answers null). So the tests write small real PDFs themselves (one filled
 * rectangle per page, "x y w h re f", 200 x 300 points), and ShadowPdfProcessor stands in for the
 * native engine under PdfRenderer (android.graphics.pdf.PdfProcessor): it reads the page sizes and
 * those rectangles from the file and paints them black through the transform PdfRenderer hands
 * it. Everything above it, PdfRenderer and PdfRenderer.Page included, is the framework's code.
 */
public final class PdfFixture {
    public static final int PAGE_WIDTH = 200, PAGE_HEIGHT = 300;

    /** Where PluginUtils looks for the pdf plugin's library. */
    static final File PDF_PLUGIN_LIB = new File("/data/data/com.mirotra.client/Plugins/pdf/libfpdfembedsdk.so");

    private PdfFixture() {
    }

    /** Writes a PDF with one page per rectangle; each rectangle is x, y, width, height in points, y from the bottom. */
    public static File write(File file, float[]... rects) throws IOException {
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < rects.length; i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + rects.length + " >>");
        for (int i = 0; i < rects.length; i++) {
            String content = "0 0 0 rg " + rects[i][0] + " " + rects[i][1] + " " + rects[i][2] + " " + rects[i][3] + " re f";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "] /Contents " + (4 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        FileOutputStream out = new FileOutputStream(file);
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        return file;
    }

    /** Where a rectangle of write() shows on its page, as fractions of the page (y from the top). */
    public static RectF fractionOf(float[] rect) {
        return new RectF(rect[0] / PAGE_WIDTH, (PAGE_HEIGHT - rect[1] - rect[3]) / PAGE_HEIGHT,
                (rect[0] + rect[2]) / PAGE_WIDTH, (PAGE_HEIGHT - rect[1]) / PAGE_HEIGHT);
    }

    /** Installs the pdf plugin the way PluginUtils checks for it. */
    public static void installPdfPlugin() throws IOException {
        PDF_PLUGIN_LIB.getParentFile().mkdirs();
        new FileOutputStream(PDF_PLUGIN_LIB).close();
    }

    public static void uninstallPdfPlugin() {
        PDF_PLUGIN_LIB.delete();
    }

    /** The native part of PdfRenderer, for the PDFs of write(). */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class ShadowPdfProcessor {
        private static final Pattern PAGE = Pattern.compile("/Type /Page /Parent \\d+ 0 R /MediaBox \\[0 0 (\\d+) (\\d+)\\] /Contents (\\d+) 0 R");
        private static final Pattern RECT = Pattern.compile("([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) re f");

        private final List<int[]> sizes = new ArrayList<int[]>();
        private final List<List<RectF>> contents = new ArrayList<List<RectF>>();

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            // The stream is left open: the descriptor belongs to PdfRenderer, which closes it.
            byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
            String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
            if (!pdf.startsWith("%PDF-")) {
                throw new IOException("Unable to load the document!");
            }
            Matcher page = PAGE.matcher(pdf);
            while (page.find()) {
                int width = Integer.parseInt(page.group(1)), height = Integer.parseInt(page.group(2));
                sizes.add(new int[] { width, height });
                Matcher object = Pattern.compile("\n" + page.group(3) + " 0 obj\n(.*?)endobj", Pattern.DOTALL).matcher(pdf);
                List<RectF> rects = new ArrayList<RectF>();
                if (object.find()) {
                    Matcher rect = RECT.matcher(object.group(1));
                    while (rect.find()) {
                        float x = Float.parseFloat(rect.group(1)), y = Float.parseFloat(rect.group(2));
                        float w = Float.parseFloat(rect.group(3)), h = Float.parseFloat(rect.group(4));
                        rects.add(new RectF(x, height - y - h, x + w, height - y));
                    }
                }
                contents.add(rects);
            }
        }

        @Implementation
        protected int getNumPages() {
            return sizes.size();
        }

        @Implementation
        protected int getPageWidth(int index) {
            return sizes.get(index)[0];
        }

        @Implementation
        protected int getPageHeight(int index) {
            return sizes.get(index)[1];
        }

        @Implementation
        protected void retainPage(int index) {
        }

        @Implementation
        protected void releasePage(int index) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }

        @Implementation
        protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrinting) {
            Canvas canvas = new Canvas(bitmap);
            if (transform != null) {
                canvas.concat(transform);
            }
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            for (RectF rect : contents.get(index)) {
                canvas.drawRect(rect, paint);
            }
        }
    }
}
