/*
 * Checks the two pages of the status screen: the NOW page, fed by the JSON line status reply, and
 * the WEEKEND page, fed by an XML feed, both served through TflFixture. statuses and weekendFeed
 * build those replies from LINES, and page finds each page among the status screen's child
 * fragments. row and shows read the ExpandableListView adapter directly, so a check does not
 * depend on which rows are on screen. Each test serves its replies before launch, then polls with
 * waitFor until the expected severity appears.
 */
package com.wellania.tubeapp.network;

import static com.wellania.tubeapp.TflFixture.STATUS_PATH;
import static com.wellania.tubeapp.TflFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TflFixture;
import com.wellania.tubeapp.spark.SparkButton;
import com.wellania.tubeapp.widget.WidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TubeStatusTest {
    static final String WEEKEND_PATH = "tfl/syndication/feeds/TubeThisWeekend_v1.xml";
    /**
     * This is the reply order, not the order shown: the page sorts by name, so Bakerloo lands at
     * row 0 and Central at row 1. statuses(count) takes the first count entries, which for 6 is
     * Victoria through DLR.
     */
    static final String[] LINES = {"Victoria", "Bakerloo", "Central", "Circle", "District", "DLR", "Hammersmith & City",
            "Jubilee", "Metropolitan", "Northern", "London Overground", "Piccadilly", "TfL Rail", "Tram", "Waterloo & City"};

    @Rule
    public TflFixture tfl = new TflFixture();

    /** A status reply for the first count lines, Central with the given severity and reason. */
    public static String statuses(int count, String centralSeverity, String centralReason) throws Exception {
        JSONArray reply = new JSONArray();
        // Every line gets Good Service except Central, which is index 2 here and so is present
        // only when count is at least 3.
        for (int i = 0; i < count; i++) {
            JSONObject status = new JSONObject().put("statusSeverityDescription", "Good Service");
            if (LINES[i].equals("Central")) {
                status.put("statusSeverityDescription", centralSeverity).put("reason", centralReason);
            }
            reply.put(new JSONObject().put("name", LINES[i]).put("lineStatuses", new JSONArray().put(status)));
        }
        return reply.toString();
    }

    /** A weekend feed of all lines, Hammersmith & City named as the feed shortens it and given this message. */
    static String weekendFeed(String hammersmithStatus, String hammersmithMessage) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Lines>");
        for (String line : LINES) {
            boolean hammersmith = line.startsWith("Hammersmith");
            // Hammersmith & City is written in the feed's short form, so the page must map it back
            // to the full name. Every other ampersand is escaped as &amp; to keep the XML well
            // formed, which affects Waterloo & City.
            feed.append("<Line><Name>").append(hammersmith ? "H'smith &amp; City" : line.replace("&", "&amp;"))
                    .append("</Name><Status><Text>").append(hammersmith ? hammersmithStatus : "Good Service")
                    .append("</Text></Status><Message><Text>").append(hammersmith ? hammersmithMessage : "")
                    .append("</Text></Message></Line>");
        }
        return feed.append("</Lines>").toString();
    }

    static Fragment page(MainActivity activity, Class<?> type) {
        Fragment status = TflFixture.shown(activity);
        // Both pages are child fragments of the status screen, found by type; a missing page fails
        // the test at once.
        for (Fragment page : status.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no page " + type);
    }

    static ExpandableListView list(Fragment page) {
        return page.getView().findViewById(R.id.expandableListView);
    }

    static String row(Fragment page, int group, int viewId) {
        ExpandableListView list = list(page);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The description sits in a line's first child row, and the name and severity sit in the
        // group row. Views are built fresh with none to reuse, so rows off screen can be read too.
        View view = viewId == R.id.status_description
                ? adapter.getChildView(group, 0, true, null, list)
                : adapter.getGroupView(group, false, null, list);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    static boolean shows(Fragment page, int group, String severity) {
        // A null adapter means the page has not filled yet, so waitFor keeps polling instead of
        // failing.
        return list(page).getExpandableListAdapter() != null && row(page, group, R.id.linedescription).equals(severity);
    }

    @Test
    public void nowTabListsTheLinesInNameOrderAndAsksAgainOnPull() throws Exception {
        tfl.serve(STATUS_PATH, statuses(15, "Minor Delays", "Signal failure at Liverpool Street"));
        Fragment now = page(TflFixture.launch().get(), NowStatusFragment.class);
        waitFor(() -> shows(now, 1, "Minor Delays"));

        assertEquals(15, list(now).getExpandableListAdapter().getGroupCount());
        assertEquals("Bakerloo", row(now, 0, R.id.linename));
        assertEquals("Signal failure at Liverpool Street", row(now, 1, R.id.status_description));
        assertEquals("Good Service", row(now, 0, R.id.status_description));
        assertEquals("Good Service", row(now, 9, R.id.linedescription));

        // A reply without Bakerloo shows each status under its own line's name.
        JSONArray noBakerloo = new JSONArray(statuses(15, "Severe Delays", "Signal failure"));
        // Index 1 of the reply is Bakerloo, so the page should drop to 14 groups and move Central
        // to row 0.
        noBakerloo.remove(1);
        tfl.serve(STATUS_PATH, noBakerloo.toString());
        // The refresh listener is the layout's private mListener, read by reflection and called as
        // a pull would call it, since no drag gesture is replayed here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(now.getView().findViewById(R.id.swiperefresh))).onRefresh();
        waitFor(() -> shows(now, 0, "Severe Delays"));
        assertEquals("Central", row(now, 0, R.id.linename));
        assertEquals(14, list(now).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void shortReplyAndFailedFeedShowUnavailable() throws Exception {
        tfl.serve(STATUS_PATH, statuses(6, "Minor Delays", "x"));
        MainActivity activity = TflFixture.launch().get();
        Fragment now = page(activity, NowStatusFragment.class);
        Fragment weekend = page(activity, WeekendStatusFragment.class);
        // The NOW reply holds only six lines, so that page shows Unavailable even at row 0,
        // Bakerloo. No weekend feed is served, yet WEEKEND still lists all 15 lines with the last
        // one Unavailable.
        waitFor(() -> shows(now, 0, "Unavailable") && shows(weekend, 14, "Unavailable"));
        assertEquals("Unavailable", row(now, 1, R.id.status_description));
        assertEquals(15, list(weekend).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void weekendTabFillsFromTheFeed() throws Exception {
        tfl.serve(WEEKEND_PATH, weekendFeed("Part Closure", "No service to Barking – buses replace"));
        Fragment weekend = page(TflFixture.launch().get(), WeekendStatusFragment.class);
        // Row 5 in name order is Hammersmith & City, so this waits until the feed's short name has
        // been matched.
        waitFor(() -> shows(weekend, 5, "Part Closure"));
        assertEquals("Hammersmith & City", row(weekend, 5, R.id.linename));
        assertEquals("No service to Barking – buses replace", row(weekend, 5, R.id.status_description));
        assertEquals("Good Service", row(weekend, 0, R.id.status_description));
    }

    @Test
    public void starSavesTheLineRedrawsBothPagesAndTellsTheWidget() throws Exception {
        tfl.serve(STATUS_PATH, statuses(15, "Minor Delays", "x"));
        tfl.serve(WEEKEND_PATH, weekendFeed("Good Service", ""));
        MainActivity activity = TflFixture.launch().get();
        Fragment now = page(activity, NowStatusFragment.class);
        Fragment weekend = page(activity, WeekendStatusFragment.class);
        waitFor(() -> shows(now, 1, "Minor Delays") && shows(weekend, 1, "Good Service"));
        // Waits for both lists to lay out a second child, the Central row at position 1, before
        // its star is clicked.
        waitFor(() -> list(now).getChildCount() > 1 && list(weekend).getChildCount() > 1);

        list(now).getChildAt(1).findViewById(R.id.favourite_line).performClick();
        // A condition that always holds makes waitFor idle the main looper just once, so the
        // click's posted work runs.
        waitFor(() -> true);

        Application app = RuntimeEnvironment.getApplication();
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(app).getStringSet("favetubelines", null);
        assertEquals(Set.of("Central"), saved);
        SparkButton weekendStar = list(weekend).getChildAt(1).findViewById(R.id.favourite_line);
        assertTrue(weekendStar.isChecked());
        boolean told = false;
        // Looks for a broadcast aimed at WidgetProvider whose update extra carries the update
        // action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told |= WidgetProvider.class.getName().equals(intent.getComponent().getClassName())
                    && "com.wellania.update".equals(intent.getStringExtra("update"));
        }
        assertTrue(told);
    }
}
