/*
 * Drives the station map screen end to end under Robolectric, with the TflFixture rule serving
 * canned replies by path and recording each request. openMap launches the activity and returns the
 * map fragment; helpers then read what the user would see: marker labels found by walking the map
 * view tree, and arrivals rows produced by binding every adapter position into a fresh holder.
 * Most steps finish on a background reply, so tests poll with waitFor before asserting, and idle
 * the main looper after clicks whose work is posted.
 */
package com.wellania.tubeapp.tubemap;

import static com.wellania.tubeapp.TflFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TflFixture;
import com.wellania.tubeapp.widget.WidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Three stops around the first centre: the tube station, a bus stop with letter RF, and a bus
     * stop with no letter. The tests expect only two markers from this list, the station and stop
     * RF.
     */
    static final String STOPS = "{\"stopPoints\":["
            + "{\"naptanId\":\"940GZZLUOXC\",\"commonName\":\"Oxford Circus Underground Station\",\"stopType\":\"NaptanMetroStation\",\"lat\":51.5152,\"lon\":-0.1419},"
            + "{\"naptanId\":\"490000173RF\",\"commonName\":\"Oxford Circus\",\"stopType\":\"NaptanPublicBusCoachTram\",\"stopLetter\":\"RF\",\"lat\":51.5157,\"lon\":-0.1421},"
            + "{\"naptanId\":\"490000173RZ\",\"commonName\":\"Regent Street\",\"stopType\":\"NaptanPublicBusCoachTram\",\"lat\":51.5150,\"lon\":-0.1420}]}";

    /**
     * Created again for each test, so served replies and recorded requests never carry over
     * between tests.
     */
    @Rule
    public TflFixture tfl = new TflFixture();

    private MainActivity activity;

    /**
     * Sets the activity field as a side effect; the toolbar, window and intent lookups in the
     * tests depend on it, so openMap must run first.
     */
    private TubeMapFragment openMap() {
        activity = TflFixture.launch().get();
        TflFixture.navigate(activity, R.id.nav_map);
        return (TubeMapFragment) TflFixture.shown(activity);
    }

    /**
     * Order is depth-first by child index, which is why the tests can take item 0 as the tube
     * station and item 1 as the bus stop.
     */
    private static List<TextView> markers(TubeMapFragment map) {
        List<TextView> markers = new ArrayList<>();
        collect(map.getView().findViewById(R.id.mapViewmap), markers);
        return markers;
    }

    private static void collect(View view, List<TextView> markers) {
        // A view tagged with a Marker is taken as a finished label and its children are not
        // searched; the cast throws ClassCastException if that view is not a TextView.
        if (view.getTag() instanceof Marker) {
            markers.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), markers);
            }
        }
    }

    /**
     * Page 0 of the pager is the arrivals page. Its view is null until the page is created, and
     * the adapter is null when there is nothing to list, so callers wait for both before reading
     * rows.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> arrivals(TubeMapFragment map) {
        RecyclerView recycler = map.pagerAdapter.getItem(0).getView().findViewById(R.id.arrivalsrecycler);
        return recycler.getAdapter();
    }

    /** The texts of each arrivals row as it is bound: header title, or "time destination". */
    private static List<String> rows(TubeMapFragment map) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = arrivals(map);
        RecyclerView parent = map.pagerAdapter.getItem(0).getView().findViewById(R.id.arrivalsrecycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder for each position means text from an earlier bind can never leak into
            // the row being read.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            // A row is treated as a header only when it has a section_text view; every other row
            // must have both time and destination views, or the lookup returns null and the
            // chained call throws.
            TextView title = holder.itemView.findViewById(R.id.section_text);
            rows.add(title != null ? "# " + title.getText()
                    : ((TextView) holder.itemView.findViewById(R.id.arrivals_time)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.arrivals_destination)).getText());
        }
        return rows;
    }

    /**
     * Seconds become the shown time by whole minutes: 30 gives "Due", 60 and 90 give "1 mins", 130
     * gives "2 mins", 400 gives "6 mins". destinationName is towards plus " Stn"; tube rows show
     * the towards text and bus rows show destinationName. Every arrival gets the same fixed
     * timestamp.
     */
    private static String arrival(String line, String platform, String towards, int seconds) {
        return "{\"lineName\":\"" + line + "\",\"platformName\":\"" + platform + "\",\"towards\":\"" + towards
                + "\",\"destinationName\":\"" + towards + " Stn\",\"timeToStation\":" + seconds
                + ",\"timestamp\":\"2026-12-16T09:30:15Z\"}";
    }

    @Test
    public void mapDrawsTheLinesAndMarksTheStopsAroundItsCentre() throws Exception {
        tfl.serve("Stoppoint/index", STOPS);
        TubeMapFragment map = openMap();
        assertEquals("Arrivals & Info", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Only two of the three served stops become markers, and they appear once the stops reply
        // has been handled.
        waitFor(() -> markers(map).size() == 2);
        GoogleMap googleMap = getMap(map);
        assertEquals(41, googleMap.getPolylines().size());
        assertEquals("Oxford Circus Underground Station", markers(map).get(0).getText().toString());
        // The marker's own tag tells a station ("tube") from a bus stop ("bus-" plus its naptan
        // id).
        assertEquals("tube", ((Marker) markers(map).get(0).getTag()).getTag());
        assertEquals("Oxford Circus Stop RF", markers(map).get(1).getText().toString());
        assertEquals("bus-490000173RF", ((Marker) markers(map).get(1).getTag()).getTag());

        // A move east alone (Westminster to Canary Wharf) asks for the stops around the new centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.501, -0.02), 14f));
        // A move east alone changes only the longitude, yet a new stop request is still made, with
        // both coordinates written in their short form: 51.501 and -0.02.
        waitFor(() -> tfl.requests().stream().anyMatch(r -> r.startsWith("/Stoppoint?lat=51.501&lon=-0.02&")));
    }

    /**
     * Reads the private googleMap field by reflection; renaming that field makes this throw
     * NoSuchFieldException in every test that uses it.
     */
    private static GoogleMap getMap(TubeMapFragment map) throws Exception {
        java.lang.reflect.Field field = TubeMapFragment.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(map);
    }

    @Test
    public void searchAndTubeMarkerOpenTheStationSheet() throws Exception {
        tfl.serve("Stoppoint/index", STOPS);
        TubeMapFragment map = openMap();
        // pick types a prefix and chooses the suggestion, so "Stra" opens Stratford and expands
        // the bottom sheet.
        TflFixture.pick(map.searchAutoComplete, "Stra");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, map.bottomSheetBehavior.getState());
        assertEquals("Stratford", map.stationNameView.getText().toString());
        assertEquals("Zone 2/3", map.zoneView.getText().toString());
        assertEquals(6, map.linesLayout.getChildCount());
        // The first line strip is drawn as a plain ColorDrawable, and the test checks its exact
        // ARGB value.
        assertEquals(0xFFDA291C, ((ColorDrawable) map.linesLayout.getChildAt(0).getBackground()).getColor());
        assertEquals("Arrivals", map.pagerAdapter.getPageTitle(0));
        assertEquals("Info", map.pagerAdapter.getPageTitle(1));

        TflFixture.pick(map.searchAutoComplete, "Oxford");
        // The star is set while Oxford Circus is the open station, so when the marker opens that
        // station again the star must come back checked.
        map.favouriteButton.performClick();
        waitFor(() -> markers(map).size() == 2);
        markers(map).get(0).performClick();
        // The marker click posts its work to the main looper; without idling, the sheet would
        // still show Oxford Circus from the earlier search and the zone and line checks would not
        // exercise the marker path.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Oxford Circus", map.stationNameView.getText().toString());
        assertEquals("Zone 1", map.zoneView.getText().toString());
        assertEquals(3, map.linesLayout.getChildCount());
        assertTrue(map.favouriteButton.isChecked());
    }

    @Test
    public void tubeArrivalsAreGroupedFilteredAndRefreshed() throws Exception {
        // Victoria rows come out earliest first: 30, 130 and 400 seconds are shown, and the
        // 700-second Walthamstow arrival is not. Central sorts before Victoria, and the Jubilee
        // arrival does not appear in the rows at all.
        tfl.serve("StopPoint/940GZZLUOXC/Arrivals", "[" + arrival("Victoria", "Northbound - Platform 5", "Walthamstow", 400)
                + "," + arrival("Victoria", "Northbound - Platform 5", "Seven Sisters", 30)
                + "," + arrival("Victoria", "Northbound - Platform 5", "Walthamstow", 700)
                + "," + arrival("Victoria", "Northbound - Platform 5", "Seven Sisters", 130)
                + "," + arrival("Central", "Eastbound - Platform 2", "Epping", 90)
                + "," + arrival("Jubilee", "Eastbound - Platform 1", "Stratford", 60) + "]");
        TubeMapFragment map = openMap();
        TflFixture.pick(map.searchAutoComplete, "Oxford");
        waitFor(() -> map.pagerAdapter.getItem(0).getView() != null && arrivals(map) != null);
        assertEquals(List.of("# Central Eastbound - Platform 2", "1 mins Epping",
                "# Victoria Northbound - Platform 5", "Due Seven Sisters", "2 mins Seven Sisters", "6 mins Walthamstow"), rows(map));
        TextView time = map.pagerAdapter.getItem(0).getView().findViewById(R.id.arrivals_map_time);
        // The stamp shows the time the list was loaded, so only its pattern can be checked.
        assertTrue(time.getText().toString().matches("Live arrivals @ \\d\\d:\\d\\d:\\d\\d"));
        // Kept so the test can tell whether a failed refresh replaced the adapter or left the old
        // list in place.
        RecyclerView.Adapter<RecyclerView.ViewHolder> shown = arrivals(map);
        View refresh = map.pagerAdapter.getItem(0).getView().findViewById(R.id.arrivals_refresh_button);

        tfl.serve("StopPoint/940GZZLUOXC/Arrivals", "not json");
        refresh.performClick();
        waitFor(() -> TflFixture.texts(activity.getWindow().getDecorView()).contains("Error. Please try again"));
        // Identity, not equality: a reply that is not JSON shows an error message but keeps the
        // very same adapter on screen.
        assertTrue(arrivals(map) == shown);

        // A reply with only the Jubilee arrival leaves no rows, so the stamp text changes and the
        // adapter is removed, not left empty.
        tfl.serve("StopPoint/940GZZLUOXC/Arrivals", "[" + arrival("Jubilee", "Eastbound - Platform 1", "Stratford", 60) + "]");
        refresh.performClick();
        waitFor(() -> time.getText().toString().equals("Arrivals Not Available"));
        assertNull(arrivals(map));
    }

    @Test
    public void sectionsFollowTheWrappedRowsAndHideOverAnEmptyList() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Wrapped layout: header 0, row 0 at 1, row 1 at 2, header at 3, row 2 at 4. A change to
        // row 2 becomes "4+1"; rows 1 and 2 become the single span "2+3", which covers the header
        // between them.
        FacilityAdapter rows = new FacilityAdapter(context, List.of("WiFi", "Lifts", "Toilets"));
        LineSectionAdapter sections = new LineSectionAdapter(context, R.layout.arrival_section, R.id.section_text, R.id.section_view, rows);
        sections.setSections(new LineSectionAdapter.Section[]{new LineSectionAdapter.Section(0, "Central", "Central"),
                new LineSectionAdapter.Section(2, "Victoria", "Victoria")});
        List<String> changes = TflFixture.rangeChanges(sections);
        rows.notifyItemChanged(2);
        rows.notifyItemRangeChanged(1, 2);
        assertEquals(List.of("4+1", "2+3"), changes);

        LineSectionAdapter empty = new LineSectionAdapter(context, R.layout.arrival_section, R.id.section_text, R.id.section_view,
                new FacilityAdapter(context, List.of()));
        empty.setSections(new LineSectionAdapter.Section[]{new LineSectionAdapter.Section(0, "Central", "Central")});
        // A section over an empty list adds no header row, so the count stays 0.
        assertEquals(0, empty.getItemCount());
    }

    @Test
    public void busMarkerOpensTheStopWithItsArrivals() throws Exception {
        tfl.serve("Stoppoint/index", STOPS);
        // Route names sort as text, so "390" comes before "73"; 100 seconds shows as 1 minute and
        // 300 as 5.
        tfl.serve("StopPoint/490000173RF/Arrivals", "[" + arrival("73", "RF", "Stoke Newington", 300)
                + "," + arrival("390", "RF", "Archway", 100) + "]");
        TubeMapFragment map = openMap();
        waitFor(() -> markers(map).size() == 2);
        markers(map).get(1).performClick();
        waitFor(() -> map.pagerAdapter.getItem(0).getView() != null && arrivals(map) != null);
        assertEquals("Oxford Circus Stop RF", map.stationNameView.getText().toString());
        // A bus stop has no zone, so the zone text is cleared rather than kept from an earlier
        // station.
        assertEquals("", map.zoneView.getText().toString());
        assertEquals(List.of("# 390 RF", "1 mins Archway Stn", "# 73 RF", "5 mins Stoke Newington Stn"), rows(map));
    }

    @Test
    public void infoPageShowsTheFacilitiesAndDials() {
        TubeMapFragment map = openMap();
        TflFixture.pick(map.searchAutoComplete, "King's");
        waitFor(() -> map.pagerAdapter.getItem(1).getView() != null);
        View info = map.pagerAdapter.getItem(1).getView();
        assertEquals("Euston Road, London, N1 9AL", ((TextView) info.findViewById(R.id.station_address)).getText().toString());
        RecyclerView facilities = info.findViewById(R.id.inforecycler);
        FacilityAdapter adapter = (FacilityAdapter) facilities.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every facility row uses view type 0.
            FacilityViewHolder holder = adapter.onCreateViewHolder(facilities, 0);
            adapter.onBindViewHolder(holder, i);
            labels.add(holder.nameText.getText().toString());
        }
        // Some facilities show a count before the name and others the bare name, and the order
        // matches the station data, not the alphabet.
        assertEquals(List.of("WiFi", "Night Service", "19 Escalators", "10 Lifts", "50 Gates", "ATMs", "6 Payphones",
                "Waiting Room", "Ticket Hall", "Toilets", "Euro ATM"), labels);
        // A row reused for a facility with no icon keeps none of the last one's.
        FacilityAdapter unknown = new FacilityAdapter(activity, List.of("WiFi", "Step-free access"));
        // One holder is bound twice to test reuse, the way a RecyclerView recycles it.
        FacilityViewHolder reused = unknown.onCreateViewHolder(facilities, 0);
        unknown.onBindViewHolder(reused, 0);
        unknown.onBindViewHolder(reused, 1);
        assertNull(reused.iconView.getDrawable());
        // Tapping the phone row starts a dial intent; it only opens the dialer and does not place
        // a call.
        info.findViewById(R.id.info_phonenumber_layout).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("0343 222 1234", dial.getData().getSchemeSpecificPart());

        TflFixture.pick(map.searchAutoComplete, "Cutty");
        waitFor(() -> map.pagerAdapter.getItem(1).getView() != null);
        info = map.pagerAdapter.getItem(1).getView();
        // A station with no phone number hides the phone row, and with no address the address text
        // falls back to its latitude and longitude.
        assertEquals(View.GONE, info.findViewById(R.id.info_phonenumber_layout).getVisibility());
        assertEquals("51.481954 , -0.010585", ((TextView) info.findViewById(R.id.station_address)).getText().toString());
    }

    @Test
    public void starSavesTheStationAndTellsTheWidget() {
        TubeMapFragment map = openMap();
        TflFixture.pick(map.searchAutoComplete, "Earl");
        map.favouriteButton.performClick();
        // Favourites are stored as a string set under "favestations" in the default shared
        // preferences.
        Set<String> saved = PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("favestations", null);
        assertEquals(Set.of("Earl's Court"), saved);
        // Saving a favourite also sends a broadcast to WidgetProvider, so the home-screen widget
        // can refresh its list.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(WidgetProvider.class.getName(), told.getComponent().getClassName());
        assertEquals("com.wellania.update", told.getStringExtra("update"));
    }
}
