/*
 * Lets PdfRenderer work in JVM tests without its native code. The constructor reads the whole
 * descriptor once and fills pageCount, width and height. openPage builds a real Page object
 * through its shadowed constructor, then copies this renderer's size into that page's shadow, so
 * every page of one file reports the same size. The static counter in the outer class is shared by
 * all page shadows, so a test can see rendering happen without any pixels being drawn.
 */
package com.wellania.tubeapp.oyster;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for PdfRenderer's native part, which Robolectric cannot run on SDK 35 (its PdfProcessor
 * calls FileDescriptor.getOwnerId$, which the JVM lacks). It reads the page count and the first
 * MediaBox from the file, refuses a file that is not a PDF as the platform does, and counts renders.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Shared by every page of every renderer in the JVM and not reset anywhere in this class, so a
     * test should compare its value before and after an action rather than expect a fixed total.
     */
    static int rendered;
    @RealObject
    private PdfRenderer realRenderer;
    /**
     * Stays 0 when no page object matches, so a PDF header with no pages yields a renderer with
     * zero pages, not an error.
     */
    private int pageCount;
    /**
     * Defaults kept when the file has no MediaBox in the form the constructor's pattern accepts.
     */
    private int width = 612, height = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        String pdf;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            // ISO-8859-1 maps each byte to exactly one char, so binary streams inside the PDF
            // decode without error and the regexes see every byte.
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        // Counts page objects and skips the page tree: "/Type/Page" and "/Type /Page" match,
        // "/Type /Pages" does not, because the lookahead and word boundary reject a following "s".
        Matcher pages = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(pdf);
        while (pages.find()) {
            pageCount++;
        }
        // Only the first box is read, and only when it starts at "0 0" with whole numbers, e.g.
        // "[0 0 595 842]" gives 595 by 842. A box with decimals or another origin leaves the
        // defaults, and a run of digits too long for an int makes parseInt throw
        // NumberFormatException.
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(pdf);
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The call reaches ShadowPage's empty constructor, so no native page is opened. The index
        // is not checked against pageCount.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        // The page's size is pushed in after it is built, because the page shadow cannot see the
        // renderer that created it.
        ShadowPage shadow = org.robolectric.shadow.api.Shadow.extract(page);
        shadow.width = width;
        shadow.height = height;
        return page;
    }

    /**
     * Empty because the constructor holds nothing after it returns: the input stream is already
     * closed by the try-with-resources.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        /**
         * Zero until openPage sets them, so a page built any other way reports a 0 by 0 size.
         */
        int width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            // The bitmap, clip, transform and mode are ignored, so the bitmap keeps whatever it
            // held before; only the shared counter changes.
            rendered++;
        }

        @Implementation
        protected void close() {
        }
    }
}
