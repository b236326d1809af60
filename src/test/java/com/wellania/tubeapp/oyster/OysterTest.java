/*
 * Exercises OysterPDF, which downloads a statement PDF named by the mLink extra or shows a
 * contactless one from the cache. It also exercises the HeaderSectionAdapter that puts date
 * headers between HistoryAdapter rows. Rendering runs under ShadowPdfRenderer and its page shadow,
 * and the tests treat the progress bar turning invisible as the end of a load.
 */
package com.wellania.tubeapp.oyster;

import static com.wellania.tubeapp.TflFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TflFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class OysterTest {
    // A one-page PDF whose only page is 200 by 100 points, kept in ASCII so a test can edit it as
    // text.
    static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);

    @Rule
    public TflFixture tfl = new TflFixture();

    // setup takes the activity through create, start, resume and visible, so the download or cache
    // lookup has begun when this returns.
    private static OysterPDF open(Intent intent) {
        return Robolectric.buildActivity(OysterPDF.class, intent).setup().get();
    }

    private static Intent link(String path) {
        // The tests pass the path with a leading slash, while serve writes the file without one.
        return new Intent(RuntimeEnvironment.getApplication(), OysterPDF.class).putExtra("mLink", path);
    }

    @Test
    public void downloadsTheStatementIntoTheCacheAndReportsAServerError() throws Exception {
        tfl.serve("oyster/statement.pdf", PDF);
        // rendered is static and survives between tests, so it is zeroed first; a count of one
        // then means this load rendered once.
        ShadowPdfRenderer.rendered = 0;
        OysterPDF pdf = open(link("/oyster/statement.pdf"));
        waitFor(() -> pdf.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(1, ShadowPdfRenderer.rendered);
        assertTrue(pdf.pdfImage.hasImage());
        assertTrue(pdf.pdfFile.getName().startsWith("OysterHistoryPDF"));
        assertEquals(pdf.getCacheDir(), pdf.pdfFile.getParentFile());
        // The cached file must hold exactly the served bytes.
        assertArrayEquals(PDF, Files.readAllBytes(pdf.pdfFile.toPath()));

        OysterPDF missing = open(link("/oyster/none.pdf"));
        // An unserved path gets an HTTP 404, which is reported as a toast, and the load ends with
        // the progress bar hidden.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, missing.progressBar.getVisibility());
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void contactlessStatementInTheCacheIsShownWithoutADownload() throws Exception {
        Activity context = Robolectric.setupActivity(Activity.class);
        // With no contactless statement in the cache, nothing is shown, no load runs and the share
        // item is refused by returning false.
        OysterPDF none = open(new Intent(context, OysterPDF.class).putExtra("mContactless", true));
        assertFalse(none.pdfImage.hasImage());
        assertEquals(View.INVISIBLE, none.progressBar.getVisibility());
        assertFalse(shadowOf(none).clickMenuItem(R.id.menu_item_sharepdf));

        // Two pages at 160 dpi: each 200x100 page takes a 145x72 slot, one under the other.
        File statement = new File(context.getCacheDir(), "OysterStatementContactless-2026-12.pdf");
        // The extra page object is inserted just before the end marker.
        Files.write(statement.toPath(), new String(PDF, StandardCharsets.US_ASCII)
                .replace("%%EOF", "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF").getBytes(StandardCharsets.US_ASCII));
        OysterPDF pdf = open(new Intent(context, OysterPDF.class).putExtra("mContactless", true));
        assertEquals(statement, pdf.pdfFile);
        assertTrue(pdf.pdfImage.hasImage());
        assertEquals(145, pdf.pdfImage.getSWidth());
        assertEquals(144, pdf.pdfImage.getSHeight());
        assertEquals(View.INVISIBLE, pdf.progressBar.getVisibility());
        // No request reached the server, so the file already in the cache was used as it stands.
        assertTrue(tfl.requests().isEmpty());
    }

    @Test
    public void shareSendsThePdfThroughTheFileProvider() throws Exception {
        tfl.serve("oyster/statement.pdf", PDF);
        OysterPDF pdf = open(link("/oyster/statement.pdf"));
        waitFor(() -> pdf.progressBar.getVisibility() == View.INVISIBLE);
        // Share is accepted once a file is loaded, and the PDF goes out as a content URI under the
        // app's own authority.
        assertTrue(shadowOf(pdf).clickMenuItem(R.id.menu_item_sharepdf));
        Intent send = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.wellania.tubeapp", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(pdf.pdfFile.getName()));
    }

    @Test
    public void historyShowsHeadersAtTheirPositionsAndMarksCappedFares() {
        Activity context = Robolectric.setupActivity(Activity.class);
        // The three lists run in parallel per journey: time, stations and charge. A stations text
        // that begins with Capped fare marks a capped journey, and that prefix is dropped from
        // what is shown.
        HistoryAdapter history = new HistoryAdapter(context, new ArrayList<>(Arrays.asList("08:12", "17:40", "09:03")),
                new ArrayList<>(Arrays.asList("Oxford Circus to Bank", "Capped fareBank to Oxford Circus", "Brixton to Victoria")),
                new ArrayList<>(Arrays.asList("-2.80", "-1.20", "-2.80")));
        HeaderSectionAdapter sections = new HeaderSectionAdapter(context, R.layout.arrival_section, R.id.section_text, history);
        // Sections are given out of order; each is placed before the history item at its position,
        // so the header for position 0 comes first.
        sections.setSections(new HeaderSectionAdapter.Section[]{
                new HeaderSectionAdapter.Section(2, "Sunday 13 December"), new HeaderSectionAdapter.Section(0, "Monday 14 December")});
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(sections);
        // A tall exact size lets all five rows be laid out as children at once.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView header = row.findViewById(R.id.section_text);
            rows.add(header != null ? "# " + header.getText()
                    : ((TextView) row.findViewById(R.id.oysterstations)).getText() + " " + ((TextView) row.findViewById(R.id.oystercharge)).getText());
        }
        // Adapter positions are 0 header, 1 and 2 the first two journeys, 3 header and 4 the third
        // journey.
        assertEquals(List.of("# Monday 14 December", "Oxford Circus to Bank -2.80", "Bank to Oxford Circus -1.20",
                "# Sunday 13 December", "Brixton to Victoria -2.80"), rows);
        List<String> changes = TflFixture.rangeChanges(sections);
        // History item 2 sits after two headers, so the change is reported at section position 4,
        // for one item.
        history.notifyItemChanged(2);
        assertEquals(List.of("4+1"), changes);
        HeaderSectionAdapter empty = new HeaderSectionAdapter(context, R.layout.arrival_section, R.id.section_text,
                new HistoryAdapter(context, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        empty.setSections(new HeaderSectionAdapter.Section[]{new HeaderSectionAdapter.Section(0, "Monday 14 December")});
        // With no journeys the header is not counted either, so the count stays 0.
        assertEquals(0, empty.getItemCount());
        TextView capped = recycler.getChildAt(2).findViewById(R.id.oystercharge);
        // The capped row's charge is bold italic, while the plain row keeps the default or normal
        // face.
        assertEquals(Typeface.BOLD_ITALIC, capped.getTypeface().getStyle());
        TextView plain = recycler.getChildAt(1).findViewById(R.id.oystercharge);
        assertTrue(plain.getTypeface() == null || plain.getTypeface().getStyle() == Typeface.NORMAL);
    }
}
