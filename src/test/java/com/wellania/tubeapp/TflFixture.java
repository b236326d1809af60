/*
 * JUnit rule and helpers for the app tests. Before each test it creates a temporary folder and
 * starts TflStandIn over it; serve writes reply files into that folder; after the test it settles
 * pending snackbars, closes the server and deletes the folder. The static helpers run
 * Robolectric's main looper themselves, because replies arrive on network threads and UI changes
 * are posted. Tests therefore call launch first, then drive the app with navigate, pick and
 * waitFor.
 */
package com.wellania.tubeapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.TflStandIn;

/**
 * A test's own TfL data, served by the stand-in for the length of the test, and the app launched
 * as it starts.
 */
public class TflFixture extends ExternalResource {
    /**
     * JUnit makes a new rule per test, so each test gets a fresh folder and never sees files
     * served by another.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    private TflStandIn standIn;

    @Override
    protected void before() throws Throwable {
        folder.create();
        standIn = TflStandIn.start(folder.getRoot().toPath());
    }

    @Override
    protected void after() {
        // Settling first means no snackbar is left waiting when the next test starts.
        settle();
        standIn.close();
        folder.delete();
    }

    /** Serves body at the request path, such as "StopPoint/940GZZLUOXC/Arrivals". */
    public TflFixture serve(String path, String body) throws IOException {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public TflFixture serve(String path, byte[] body) throws IOException {
        // The request path becomes a file path under the folder root, so a nested path creates its
        // folders. Writing again replaces the earlier body, which lets a test change a reply in
        // the middle of the test.
        Path file = folder.getRoot().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        // Returns this so serve calls can be chained.
        return this;
    }

    /** The path and query of each request that reached the stand-in. */
    public List<String> requests() {
        return standIn.requests();
    }

    /**
     * The commas stay percent-encoded, so serve writes the status reply under exactly this name.
     */
    public static final String STATUS_PATH = "Line/Mode/overground%2Ctube%2Cdlr%2Ctram%2Ctflrail/Status";

    /** Runs the main looper until the condition holds, while replies come in from the network threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so replies already posted to the main thread are applied;
            // the condition is therefore always tested at least once, even after the deadline has
            // passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep lets network threads finish before the next idle; an interrupt
                // ends the wait as a test failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets a few seconds pass, as a person waits, so that a shown snackbar times out and leaves. A
     * snackbar made while another shows is held only weakly until its turn and may be collected, so
     * tests let one go before the next, and each test ends with none left.
     */
    public static void settle() {
        // Advances the paused main looper's clock by four seconds and runs everything due in that
        // time, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Picks a drawer item as a person does: the drawer is open, and the screen changes once it has
     * closed. Robolectric draws no frames, so the closing slide is finished here without animation.
     */
    public static void navigate(MainActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation and idles so the drawer is fully open before the item is picked.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Fires the menu item's selection as a tap would, with no flags.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the start of a name and picks the first suggestion, as the suggestion list does. */
    public static void pick(AutoCompleteTextView field, String typed) {
        field.setText(typed);
        // Suggestions are filtered off the main thread, so the adapter is polled until it holds at
        // least one.
        waitFor(() -> field.getAdapter().getCount() > 0);
        // A throwaway ListView that shares the field's adapter serves as the parent the click
        // listener receives, and position 0 is the first suggestion.
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(suggestions, suggestions, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text in the view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // TextViews are taken before ViewGroups are searched; empty texts and hidden views are
        // kept, one entry each.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Each range change that the adapter reports from now on, as "start+count". */
    public static List<String> rangeChanges(RecyclerView.Adapter<?> adapter) {
        List<String> changes = new ArrayList<>();
        // The list is returned empty and fills as changes arrive. Only range changes are recorded,
        // not inserts, removals or moves. A change sent with a payload also lands here, through
        // the observer's default three-argument method.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes.add(positionStart + "+" + itemCount);
            }
        });
        return changes;
    }

    /** The screen shown in MainActivity's placeholder. */
    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
    }

    /** MainActivity as the launcher starts it, its installer, signature and emulator checks in force. */
    public static ActivityController<MainActivity> launch() {
        // Resets the static currentNavId before the build so a value left by an earlier launch
        // does not carry into this one.
        MainActivity.currentNavId = 99;
        // setup takes the activity through create, start, resume and visible; the idle then runs
        // the work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves out the location permission request that onCreate starts.
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }
}
