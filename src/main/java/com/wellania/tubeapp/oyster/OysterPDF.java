/*
 * Activity that shows an Oyster statement PDF. With no "mLink" extra and "mContactless" set, it
 * picks a matching file from the cache directory and renders it at once. Otherwise it downloads
 * the "mLink" path from the Oyster host into a new cache file, on an AsyncTask that reports
 * percent progress, then renders it on success. pdfFile is state shared by onCreate, the download
 * task, renderPages and the share action. renderPages stacks every page into one bitmap shown in a
 * zoomable view, the share menu sends the file through a FileProvider URI, and onDestroy cancels a
 * running download.
 */
package com.wellania.tubeapp.oyster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.wellania.tubeapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OysterPDF extends AppCompatActivity {
    PdfDownloadTask downloadTask;
    /**
     * Download target and the file rendered and shared; null when no cached file matches or temp
     * file creation fails.
     */
    File pdfFile;
    ProgressBar progressBar;
    String pdfLink;
    SubsamplingScaleImageView pdfImage;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why setShareIntent checks it.
     */
    private ShareActionProvider shareProvider;

    private void setShareIntent(Intent pIntent) {
        if (shareProvider != null) {
            shareProvider.setShareIntent(pIntent);
        }
    }

    /**
     * doInBackground returns null on success or cancellation and an error message otherwise;
     * onPostExecute tells them apart by that null.
     */
    class PdfDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {

            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection httpURLConnection = null;

            try {
                httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                httpURLConnection.connect();
                // A non-200 response is turned into a message and nothing is written to the file.
                if (httpURLConnection.getResponseCode() != 200) {
                    return "Server returned HTTP " +
                            httpURLConnection.getResponseCode() + " " +
                            httpURLConnection.getResponseMessage();
                }
                // getContentLength gives -1 when the length is unknown, and then no progress is
                // published.
                int contentLength = httpURLConnection.getContentLength();
                inputStream = httpURLConnection.getInputStream();
                // false truncates any earlier contents instead of appending.
                fileOutputStream = new FileOutputStream(pdfFile, false);
                long total = 0L;
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        // End of stream means success; the finally block still closes both streams
                        // and disconnects.
                        return null;
                    }
                    // Checked after each read; AsyncTask skips onPostExecute for cancelled tasks,
                    // so this null never reaches renderPages.
                    if (isCancelled()) {
                        Log.i("DownloadTask", "Cancelled");
                        inputStream.close();
                        return null;
                    }
                    total += read;
                    if (contentLength > 0) {
                        // Multiplies in long before dividing, so 1,024,000 of 2,048,000 bytes
                        // gives 50 with no overflow and no truncation to 0.
                        publishProgress((int) (total * 100L / contentLength));
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                // Any exception, including one from a null pdfFile, is reported as its text.
                return e.toString();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(String error) {
            // Hidden whatever the outcome.
            progressBar.setVisibility(View.INVISIBLE);
            if (error != null) {
                Toast.makeText(OysterPDF.this, "Download error: " + error, Toast.LENGTH_LONG).show();
            } else {
                renderPages();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is a percent from 0 to 100, matching setMax(100).
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @SuppressLint("NewApi")
    private void renderPages() {

        PdfRenderer pdfRenderer;
        // Also hidden here because the cached contactless path calls renderPages without running
        // the task.
        progressBar.setVisibility(View.INVISIBLE);

        try {
            // No statement file, or any IOException here, leaves the screen empty, with only a
            // stack trace logged for the latter.
            pdfRenderer = pdfFile == null ? null : new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            pdfRenderer = null;
            e.printStackTrace();
        }

        // Nothing to show if the file could not be opened as a PDF
        if (pdfRenderer == null) {
            return;
        }

        int pageCount = pdfRenderer.getPageCount();
        // The pages are stacked top to bottom in one bitmap, each in a slot of the first page's
        // size, so the view shows the whole statement.
        Bitmap bitmap = null;

        for (int i = 0; i < pageCount; i++) {

            PdfRenderer.Page page = pdfRenderer.openPage(i);
            // The page size is scaled by densityDpi / 220. For example, densityDpi 480 turns a
            // 612x792 page into a 1335x1728 slot, and densityDpi 160 into a 445x576 one.
            int width = page.getWidth() * getResources().getDisplayMetrics().densityDpi / 220;
            int height = page.getHeight() * getResources().getDisplayMetrics().densityDpi / 220;
            if (bitmap == null) {
                // ARGB_8888 takes four bytes per pixel, so three 1335x1728 slots need 1335 * 5184
                // * 4, about 27.7 million bytes.
                bitmap = Bitmap.createBitmap(width, height * pageCount, Bitmap.Config.ARGB_8888);
            }
            // With no transform the page is stretched over the clip, which is its slot.
            page.render(bitmap, new Rect(0, height * i, width, height * (i + 1)), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next is opened.
            page.close();
        }
        // Closing the renderer also closes the file descriptor it was given.
        pdfRenderer.close();
        if (bitmap != null) {
            pdfImage.setImage(ImageSource.bitmap(bitmap));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdflayout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_oysterpdf);
        toolbar.setTitle("Oyster History PDF");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar returns the toolbar's action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.pdfprogressBar);
        progressBar.setMax(100);
        pdfImage = (SubsamplingScaleImageView) findViewById(R.id.pdfimage);
        // A path that is appended to the Oyster host when the download starts.
        pdfLink = getIntent().getStringExtra("mLink");

        if (pdfLink == null && getIntent().getBooleanExtra("mContactless", false)) {
            File cacheDir = OysterPDF.this.getCacheDir();
            if (cacheDir.exists()) {
                for (File file : cacheDir.listFiles()) {
                    // If several files match, the last one in listFiles order is used. If none
                    // match, pdfFile stays null and renderPages shows nothing.
                    if (file.getName().contains("OysterStatementContactless")) {
                        pdfFile = file;
                    }
                }
            }
            renderPages();
        } else {
            downloadTask = new PdfDownloadTask();
            try {
                // createTempFile adds a generated part to the name, so each download writes a new
                // cache file; if it fails, pdfFile stays null and the task reports the resulting
                // exception.
                pdfFile = File.createTempFile("OysterHistoryPDF", ".pdf", OysterPDF.this.getCacheDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Started only after pdfFile is assigned, because doInBackground writes to it.
            downloadTask.execute("https://oyster.tfl.gov.uk" + pdfLink);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdfshare, menu);
        this.shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_sharepdf));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            // cancel(true) interrupts the worker thread, and the read loop also stops at its next
            // isCancelled check.
            downloadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Without a statement file there is nothing to share.
        if (menuItem.getItemId() != R.id.menu_item_sharepdf || pdfFile == null) {
            return super.onOptionsItemSelected(menuItem);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        // FileProvider resolves the URI only if this authority matches a declared provider and the
        // file lies in a path that provider exposes.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.wellania.tubeapp", this.pdfFile));
        // The same intent goes to the toolbar share provider and is also launched directly.
        setShareIntent(intent);
        startActivity(intent);
        return true;
    }

}
