/*
 * Exercises the journey planner and the journey detail screen under Robolectric, with TflFixture
 * serving canned replies by path and recording every request. planned() sends one canned search
 * and waits for the list, and several tests build on that state. Journey requests are picked out
 * of the recorded ones so their count and query can be checked. Detail tests start
 * DetailPlanActivity from the intent the planner would send, or from one built by hand.
 */
package com.wellania.tubeapp.tubeplanner;

import static com.wellania.tubeapp.TflFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TflFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlannerTest {
    static final String JOURNEY_PATH = "Journey/JourneyResults/940GZZLUOXC/to/940GZZLUWLO";
    /**
     * One journey with two legs: a Bakerloo tube leg and a walking leg. Its obstacles, stairs down
     * plus escalators down and up, are what the detail screen sums into its stairs and escalator
     * lines.
     */
    static final String JOURNEY = "{\"journeys\":[{\"startDateTime\":\"2026-12-16T09:32:00\",\"arrivalDateTime\":\"2026-12-16T09:47:00\",\"duration\":15,\"legs\":["
            + leg("09:32", "09:36", 4, "Oxford Circus Underground Station", 51.515224, -0.141903, "Embankment Underground Station", 51.507058, -0.122666,
            "[{\"type\":\"STAIRS\",\"incline\":\"DOWN\"},{\"type\":\"ESCALATOR\",\"incline\":\"DOWN\"}]",
            "{\"name\":\"Bakerloo\",\"lineIdentifier\":{\"id\":\"bakerloo\"}}", "tube", "Bakerloo line towards Elephant & Castle") + ","
            + leg("09:36", "09:47", 11, "Embankment Underground Station", 51.507058, -0.122666, "Waterloo Underground Station", 51.503299, -0.11478,
            "[{\"type\":\"ESCALATOR\",\"incline\":\"UP\"}]", "{\"name\":\"\"}", "walking", "Walk to Waterloo Station") + "]}]}";

    /**
     * lineString is a JSON array written inside a string, holding just the two end points, so each
     * leg draws one straight polyline.
     */
    static String leg(String depart, String arrive, int minutes, String from, double fromLat, double fromLon, String to,
                      double toLat, double toLon, String obstacles, String route, String mode, String instruction) {
        return "{\"duration\":" + minutes + ",\"departureTime\":\"2026-12-16T" + depart + ":00\",\"arrivalTime\":\"2026-12-16T" + arrive + ":00\","
                + "\"instruction\":{\"detailed\":\"" + instruction + "\"},"
                + "\"departurePoint\":{\"commonName\":\"" + from + "\",\"lat\":" + fromLat + ",\"lon\":" + fromLon + "},"
                + "\"arrivalPoint\":{\"commonName\":\"" + to + "\",\"lat\":" + toLat + ",\"lon\":" + toLon + "},"
                + "\"obstacles\":" + obstacles + ",\"routeOptions\":[" + route + "],\"mode\":{\"id\":\"" + mode + "\"},"
                + "\"path\":{\"lineString\":\"[[" + fromLat + "," + fromLon + "],[" + toLat + "," + toLon + "]]\"}}";
    }

    @Rule
    public TflFixture tfl = new TflFixture();

    /**
     * Kept so tests can reach the window and recreate the activity.
     */
    private ActivityController<MainActivity> controller;

    private PlannerFragment openPlanner() {
        controller = TflFixture.launch();
        TflFixture.navigate(controller.get(), R.id.nav_planner);
        return (PlannerFragment) TflFixture.shown(controller.get());
    }

    /**
     * Leaves out stop and fare requests, so only journey searches are counted.
     */
    private List<String> journeyRequests() {
        List<String> found = new ArrayList<>();
        for (String request : tfl.requests()) {
            if (request.startsWith("/Journey/")) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * Binds a fresh holder for the position, so nothing from an earlier bind shows in the text
     * read back.
     */
    private static String text(RecyclerView list, int position, int viewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    /**
     * The "from" field is typed directly while "to" is chosen through its suggestions, so "Water"
     * becomes "Waterloo"; the served path needs both station ids.
     */
    private PlannerFragment planned() throws IOException {
        tfl.serve(JOURNEY_PATH, JOURNEY);
        PlannerFragment planner = openPlanner();
        planner.fromAutoComplete.setText("Oxford Circus");
        TflFixture.pick(planner.toAutoComplete, "Water");
        planner.goButton.performClick();
        waitFor(() -> planner.journeyList.getAdapter() != null);
        return planner;
    }

    @Test
    public void goSendsTheSearchAndListsTheJourneys() throws Exception {
        PlannerFragment planner = planned();
        assertEquals("Waterloo", planner.toAutoComplete.getText().toString());
        String request = journeyRequests().get(0);
        // Without options set, the search is Departing and LeastTime, and the mode list joins
        // every mode with encoded commas (%2C). Only the shape of the date and time is checked,
        // because they come from the current clock.
        assertTrue(request, request.matches("/Journey/JourneyResults/940GZZLUOXC/to/940GZZLUWLO\\?nationalSearch=false&date=\\d{8}&time=\\d{4}"
                + "&timeIs=Departing&journeyPreference=LeastTime&mode=tube%2Coverground%2Cdlr%2Ctram%2Cbus%2Cnational-rail%2Ctflrail%2Cwalking&.*"));
        // Two items: a header row at position 0 and the one journey at position 1.
        assertEquals(2, planner.journeyList.getAdapter().getItemCount());
        assertTrue(text(planner.journeyList, 0, android.R.id.text1).matches("Oxford Circus to Waterloo updated \\d\\d:\\d\\d"));
        assertEquals("09:32 - 09:47", text(planner.journeyList, 1, R.id.journeytimes));
        assertEquals("15 mins", text(planner.journeyList, 1, R.id.journeyduration));
        // Two legs count as one change.
        assertEquals("1 change", text(planner.journeyList, 1, R.id.journeychanges));
    }

    @Test
    public void optionsShapeTheNextSearch() throws Exception {
        tfl.serve(JOURNEY_PATH, JOURNEY);
        PlannerFragment planner = openPlanner();
        planner.optionsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.optdatePicker3)).updateDate(2027, 0, 5);
        ((TimePicker) dialog.findViewById(R.id.opttimePicker3)).setHour(8);
        ((TimePicker) dialog.findViewById(R.id.opttimePicker3)).setMinute(5);
        ((CheckBox) dialog.findViewById(R.id.checkbus)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checknational)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checkdlr)).setChecked(false);
        ((RadioButton) dialog.findViewById(R.id.optleastchanges)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.optspinner)).setSelection(0);
        // The positive button applies the options; idling lets its posted work finish before the
        // next search is built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        planner.fromAutoComplete.setText("Oxford Circus");
        planner.toAutoComplete.setText("Waterloo");
        planner.goButton.performClick();
        waitFor(() -> planner.journeyList.getAdapter() != null);
        // Unchecking bus, national rail and DLR removes them from the mode list; least changes
        // becomes LeastInterchange; spinner position 0 gives timeIs=Arriving; the chosen date and
        // time appear as 8 and 4 digits.
        assertTrue(journeyRequests().get(0), journeyRequests().get(0).contains("?nationalSearch=false&date=20270105&time=0805"
                + "&timeIs=Arriving&journeyPreference=LeastInterchange&mode=tube%2Coverground%2Ctram%2Ctflrail%2Cwalking&"));
    }

    @Test
    public void unknownNamesNoJourneyAndEmptyFieldsAreHandled() throws Exception {
        tfl.serve("404", "{\"message\":\"No journey found for your inputs.\"}");
        PlannerFragment planner = openPlanner();
        View screen = controller.get().getWindow().getDecorView();

        // An unknown station name ends the search with a message and hides the progress bar; it
        // makes no journey request, as the single request counted later shows.
        planner.fromAutoComplete.setText("Hogwarts");
        planner.toAutoComplete.setText("Waterloo");
        planner.goButton.performClick();
        waitFor(() -> TflFixture.texts(screen).contains("Please try a train station"));
        assertEquals(View.INVISIBLE, planner.progressBar.getVisibility());
        TflFixture.settle();

        // An empty field stops the search before any request is made, and the progress bar is
        // never shown.
        planner.toAutoComplete.setText("");
        planner.goButton.performClick();
        assertEquals(View.INVISIBLE, planner.progressBar.getVisibility());
        assertTrue(journeyRequests().isEmpty());

        planner.fromAutoComplete.setText("Oxford Circus");
        planner.toAutoComplete.setText("Waterloo");
        planner.goButton.performClick();
        waitFor(() -> TflFixture.texts(screen).contains("No route found"));
        // Only this search reached the journey endpoint; the not-found message becomes "No route
        // found".
        assertEquals(1, journeyRequests().size());

        // Any other error message, and an error page that is not JSON, end the search too.
        for (String reply : new String[]{"{\"message\":\"The service is busy\"}", "<html>Server Error</html>"}) {
            TflFixture.settle();
            tfl.serve("404", reply);
            planner.goButton.performClick();
            // Both a JSON message other than the no-journey one and a reply that is not JSON end
            // in a generic error.
            waitFor(() -> TflFixture.texts(screen).contains("Error"));
            assertEquals(View.INVISIBLE, planner.progressBar.getVisibility());
        }
    }

    @Test
    public void reverseSwapsTheTwoFields() {
        PlannerFragment planner = openPlanner();
        planner.fromAutoComplete.setText("Bank");
        planner.toAutoComplete.setText("Brixton");
        planner.reverseButton.performClick();
        assertEquals("Brixton", planner.fromAutoComplete.getText().toString());
        assertEquals("Bank", planner.toAutoComplete.getText().toString());
    }

    @Test
    public void tappingAJourneyShowsItsDetailAndFares() throws Exception {
        tfl.serve("Stoppoint/940GZZLUOXC/FareTo/940GZZLUWLO", "[{\"rows\":[{\"ticketsAvailable\":["
                + "{\"ticketTime\":{\"type\":\"Peak\",\"description\":\"Weekdays 06:30 - 09:30\"},\"cost\":\"2.80\"},"
                + "{\"ticketTime\":{\"type\":\"Anytime\",\"description\":\"Cash single\"},\"cost\":\"6.70\"}]}]}]");
        PlannerFragment planner = planned();
        RecyclerView list = planner.journeyList;
        // Position 1 is the journey row; position 0 is the header and does not open the detail
        // screen.
        RecyclerView.ViewHolder row = list.getAdapter().onCreateViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().onBindViewHolder(row, 1);
        row.itemView.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailPlanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Oxford Circus", intent.getStringExtra("mFrom"));
        assertEquals("Waterloo", intent.getStringExtra("mTo"));

        // The detail screen is built from the captured intent, so it gets exactly the extras the
        // planner sent.
        DetailPlanActivity detail = Robolectric.buildActivity(DetailPlanActivity.class, intent).setup().get();
        waitFor(() -> detail.faresList.getExpandableListAdapter() != null);
        assertEquals("Oxford Circus to Waterloo", detail.fromToText.getText().toString());
        assertEquals("09:32", detail.departText.getText().toString());
        assertEquals("09:47", detail.arriveText.getText().toString());
        assertEquals("15 mins", detail.durationText.getText().toString());
        assertEquals("1 set of stairs going down", detail.stairsText.getText().toString());
        assertEquals("1 escalator going up, 1 escalator going down", detail.escalatorsText.getText().toString());
        // Three rows: the start of each leg plus the final arrival, which shows the last leg's
        // arrival time.
        assertEquals(3, detail.planList.getAdapter().getItemCount());
        assertEquals("Oxford Circus Underground Station", text(detail.planList, 0, R.id.legstation));
        // The tube row shows the line id from routeOptions, not the line's display name.
        assertEquals("bakerloo", text(detail.planList, 0, R.id.legmode));
        assertEquals("Waterloo Underground Station", text(detail.planList, 2, R.id.legstation));
        assertEquals("09:47", text(detail.planList, 2, R.id.legtime));

        // Marker labels on the detail map come from each leg's departure point and the last
        // arrival point.
        assertEquals(List.of("Oxford Circus Underground Station", "Embankment Underground Station", "Waterloo Underground Station"),
                TflFixture.texts(detail.mapView));
        // Reads MapView's field named map by reflection; it throws NoSuchFieldException if that
        // field is missing.
        Field map = MapView.class.getDeclaredField("map");
        map.setAccessible(true);
        // One polyline for each leg's path.
        assertEquals(2, ((GoogleMap) map.get(detail.mapView)).getPolylines().size());

        ExpandableListAdapter fares = detail.faresList.getExpandableListAdapter();
        assertEquals(2, fares.getGroupCount());
        // Group 1 is the second ticket; its title shows "Cash" and its price gains a pound sign.
        View cash = fares.getGroupView(1, false, null, detail.faresList);
        assertEquals("Cash", ((TextView) cash.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("£6.70", ((TextView) cash.findViewById(android.R.id.text2)).getText().toString());
        View description = fares.getChildView(1, 0, true, null, detail.faresList);
        assertEquals("Cash single", ((TextView) description.findViewById(android.R.id.text1)).getText().toString());

        TextView footer = detail.findViewById(R.id.faresfooter);
        ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class)[0].onClick(footer);
        Dialog fareInfo = ShadowDialog.getLatestDialog();
        assertTrue(fareInfo.isShowing());
        assertEquals("Fares", ((TextView) fareInfo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void journeyWithoutPathPointsStillShowsItsLegs() {
        // Cuts out the single journey object: the substring starts at the first "{" inside
        // "journeys" and stops before the closing "]}" of the root. Removing every lineString
        // leaves each leg with an empty path.
        String journey = JOURNEY.substring(JOURNEY.indexOf("[{") + 1, JOURNEY.lastIndexOf("]}")).replaceAll("\"lineString\":\"[^\"]*\"", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPlanActivity.class)
                .putExtra("mData", journey).putExtra("mFrom", "Oxford Circus").putExtra("mTo", "Waterloo");
        DetailPlanActivity detail = Robolectric.buildActivity(DetailPlanActivity.class, intent).setup().get();
        waitFor(() -> detail.planList.getAdapter() != null);
        // With no path points the legs are still listed: two departures plus the arrival.
        assertEquals(3, detail.planList.getAdapter().getItemCount());
    }

    @Test
    public void comingBackShowsTheLastListWithoutANewSearch() throws Exception {
        planned();
        // Recreating the activity must restore the last list from saved state; the journey request
        // count staying at 1 shows that no new search was made.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PlannerFragment again = (PlannerFragment) TflFixture.shown(controller.get());
        assertEquals(2, again.journeyList.getAdapter().getItemCount());
        assertEquals("09:32 - 09:47", text(again.journeyList, 1, R.id.journeytimes));
        assertEquals(1, journeyRequests().size());
    }
}
