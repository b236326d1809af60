/*
 * Runs MainActivity against TflStandIn serving the stubs/tfl-sample folder and waits up to ten
 * seconds of real time for the status reply to appear. It then prints every visible text and tries
 * to save a picture of the whole window. It asserts nothing, so its output is for a person to
 * read.
 */
package com.wellania.tubeapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.TflStandIn;

/**
 * The app's start in its host (the README's start command, left out of the test run): MainActivity
 * under Robolectric with the TfL stand-in serving stubs/tfl-sample. Prints the texts on the screen
 * and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // GraphicsMode NATIVE makes Robolectric draw real pixels, which the bitmap below depends
        // on.
        try (TflStandIn standIn = TflStandIn.start(Paths.get("stubs/tfl-sample"))) {
            MainActivity activity = TflFixture.launch().get();
            View screen = activity.getWindow().getDecorView();
            long end = System.currentTimeMillis() + 10000;
            // Polls until "Minor Delays" shows or ten seconds pass. The sleep gives network
            // threads time to reply, and running out of time only ends the wait; it never fails
            // the test.
            while (!texts(screen).contains("Minor Delays") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("---- screen ----");
            for (String text : texts(screen)) {
                System.out.println(text);
            }
            // Any failure while drawing or writing, such as a missing target folder, is printed
            // instead of thrown, so the text listing above still stands.
            try {
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("---- wrote target/start-screen.png ----");
            } catch (Throwable e) {
                System.out.println("---- no screenshot: " + e + " ----");
            }
        }
    }

    /**
     * Unlike TflFixture.texts, skips hidden views along with everything under them and leaves out
     * empty texts, so the listing holds only what a person would read.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
