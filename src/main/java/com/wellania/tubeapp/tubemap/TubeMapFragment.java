/*
 * Shows two station maps: a zoomable tube-map image read from the app's assets, and a Google map
 * on which tube, tram and overground routes are drawn as coloured polylines. A station reaches
 * showStationInfo from the search box's prefix suggestions, from a map marker or from a pending
 * station handled in onResume; that method fills a bottom sheet with name, zone, line badges, a
 * favourite star and an Arrivals/Info pager. Whenever the map camera settles far enough from the
 * point of the last request, a stop point query is sent over Volley, and its reply replaces the
 * tube and bus markers; a bus marker opens the same sheet through showStation. The station
 * database and a cursor are opened in onCreateView, the cursor is swapped in onCreateOptionsMenu,
 * and both are closed in onDestroyView, while the MapView is driven through the fragment's
 * lifecycle callbacks. Favourites live in default shared preferences under "favestations", and
 * each change sends a widget update broadcast.
 */
package com.wellania.tubeapp.tubemap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;
import com.wellania.tubeapp.ExtraLineCoordinates;
import com.wellania.tubeapp.LineCoordinates;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TubeApplication;
import com.wellania.tubeapp.database.TubeDatabase;
import com.wellania.tubeapp.network.VolleySingleton;
import com.wellania.tubeapp.spark.SparkButton;
import com.wellania.tubeapp.spark.SparkEventListener;
import com.wellania.tubeapp.tubeplanner.JourneyRequest;
import com.wellania.tubeapp.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the map-ready callback and as both Volley listeners for the stop point
 * request; the listener types are raw, so onResponse receives an Object and casts it to
 * JSONObject.
 */
public class TubeMapFragment extends Fragment implements OnMapReadyCallback,
        com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener {

    /**
     * Set in onResume only while anonymous usage tracking is enabled; showStationInfo sends its
     * search event only when this is non-null.
     */
    private Tracker analyticsTracker;

    /**
     * The zoomable tube-map image; onCreateView looks pinView up with the same id, so these two
     * fields hold one view.
     */
    SubsamplingScaleImageView mapImageView;
    /**
     * Same view as mapImageView, typed as PinView; the tap handler pins a point with setPin, and
     * releasePin clears it whenever a tap misses or the sheet is hidden.
     */
    PinView pinView;
    View bottomSheetView;
    /**
     * Starts hidden; showing a station sets STATE_EXPANDED, a hit on the image sets
     * STATE_COLLAPSED, and any move to STATE_HIDDEN clears the pin and the search box.
     */
    ViewPagerBottomSheetBehavior bottomSheetBehavior;
    ProgressBar progressBar;
    SparkButton favouriteButton;
    private RequestQueue requestQueue;
    TextView stationNameView, zoneView;
    /**
     * Holds one 35 dp badge per line of the station shown, rebuilt on every call to
     * showStationInfo.
     */
    LinearLayout linesLayout;
    /**
     * Kept from onMapReady so onStopPointsLoaded can add markers; replies only come from requests
     * made by this map's own camera listener, so it is set before any reply arrives.
     */
    private GoogleMap googleMap;

    /**
     * Written under "position" in onSaveInstanceState and read back from the bundle in
     * onCreateView.
     */
    private int selectedPosition;
    SearchView searchView;
    /**
     * Opened once per view in onCreateView and closed in onDestroyView; the autocomplete filter
     * and all station lookups share this handle.
     */
    SQLiteDatabase database;
    TubeDatabase stationDb;
    /**
     * Replaced in onCreateOptionsMenu by the cursor the search adapter reads; whichever cursor it
     * holds is closed in onDestroyView.
     */
    Cursor stationCursor;
    /**
     * Comma-separated line names of the station last shown, read from column 1 of the lines
     * lookup.
     */
    String lineNames;
    private MapView mapView;

    /**
     * Pager inside the bottom sheet; it gets a new TubePagerAdapter for each station or bus stop
     * shown.
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    TubePagerAdapter pagerAdapter;
    /**
     * Set only in onCreateOptionsMenu, yet used by the bottom-sheet callback and by the image tap
     * handler, so those paths depend on the menu having been built first.
     */
    SearchView.SearchAutoComplete searchAutoComplete;
    MenuItem searchMenuItem;

    /**
     * Default shared preferences, holding the favourites set under "favestations".
     */
    SharedPreferences prefs;
    /**
     * Working copy of the "favestations" set; as a list it can hold a name twice, but every save
     * rebuilds a HashSet, so the stored set has no repeats.
     */
    ArrayList favouriteStations;
    /**
     * Markers from the last stop point reply; all of them leave the map before the next reply's
     * markers are added.
     */
    private ArrayList<Marker> stopMarkers;

    /**
     * Camera target of the last stop point request; the camera-idle listener sends a new request
     * only when the target has moved more than 0.003 degrees from these on either axis.
     */
    double lastLat = 0.0001;
    double lastLng = 0.0001;
    /**
     * Set from outside the fragment; onResume shows pendingStation through showStationInfo once
     * and then clears the flag, so the sheet opens only after the view exists.
     */
    public boolean hasPendingStation;
    public String pendingStation;

    /**
     * Builds the view: loads the tube-map asset, reads the favourites, opens the station database,
     * wires the bottom sheet and its pager tabs, picks star icons for the night mode, and starts
     * loading the Google map. The database and cursor opened here must exist before
     * onCreateOptionsMenu runs, because that method closes and reopens the cursor on the same
     * handle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_layout, container, false);
        progressBar = rootView.findViewById(R.id.map_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        // Restore the saved position, if any
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("position")) {
                // Read only when the key exists, so a fresh start keeps the default 0.
                selectedPosition = savedInstanceState.getInt("position");
            }
        }
        mapImageView = rootView.findViewById(R.id.mapview);
        // Loaded from assets/tube-map.png; a double tap zooms to scale 0.75.
        mapImageView.setImage(ImageSource.asset("tube-map.png"));
        mapImageView.setDoubleTapZoomScale(0.75f);

        // Looked up with the same id as mapImageView, so setting it GONE here applies to that same
        // view; the assignment needs the layout's view to be a PinView.
        pinView = rootView.findViewById(R.id.mapview);
        pinView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Created empty so that the first onStopPointsLoaded has nothing to remove.
        stopMarkers = new ArrayList<>();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // getStringSet returns the null default when nothing has been saved yet, and the list then
        // stays empty.
        Set<String> s = prefs.getStringSet("favestations", null);
        favouriteStations = new ArrayList<>();
        if (s != null) {
            favouriteStations.addAll(s);
        }

        // PAN_LIMIT_INSIDE keeps the image from being panned off screen.
        mapImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
        // Only onImageLoaded has a body: it hides the progress bar once the full image has been
        // decoded.
        mapImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onPreviewReleased() {

            }

            @Override
            public void onImageLoaded() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception s) {

            }
        });

        // The cursor from getStations is held here until onCreateOptionsMenu closes it and opens
        // the one the search adapter uses.
        stationDb = new TubeDatabase(getActivity());
        database = stationDb.openDatabase();
        stationCursor = stationDb.getStations(database);
        // Asks for onCreateOptionsMenu to be called, which is where the search box is built.
        setHasOptionsMenu(true);
        bottomSheetView = rootView.findViewById(R.id.bottom_sheet1);
        viewPager = bottomSheetView.findViewById(R.id.viewpagermap);
        tabLayout = bottomSheetView.findViewById(R.id.tabsmap);
        // Links the tabs to the pager, so the titles from TubePagerAdapter.getPageTitle appear as
        // tabs.
        tabLayout.setupWithViewPager(viewPager);
        // Night-mode bits of the current configuration; white star icons are used at night and
        // black ones otherwise.
        int nightmode = getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        bottomSheetBehavior = ViewPagerBottomSheetBehavior.from(bottomSheetView);
        stationNameView = bottomSheetView.findViewById(R.id.stationname);
        zoneView = bottomSheetView.findViewById(R.id.zonetextview);
        linesLayout = bottomSheetView.findViewById(R.id.lineslayout);
        favouriteButton = bottomSheetView.findViewById(R.id.favourite_station);

        // UNDEFINED falls back to the day icons; any other value leaves the button's default
        // images.
        switch(nightmode) {
            case Configuration.UI_MODE_NIGHT_YES:
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_white_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_white_24dp);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // night mode not active, it's day time!
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_black_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_black_24dp);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // we don't know what mode we're in, assume notnight
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_black_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_black_24dp);
                break;
        }

        // The sheet is hidden before the callback below is registered, so this first hide does not
        // run the callback, whose search fields are still null at this point.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
        // Ties the pager to the sheet behaviour from the same library, so page changes reach the
        // sheet.
        BottomSheetUtils.setupViewPager(viewPager);
        bottomSheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding the sheet by any route, a swipe included, clears the pin and the search
                // text and collapses the search item, so the image, the sheet and the search box
                // stay in step.
                if(newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN) {
                    pinView.releasePin();
                    searchAutoComplete.setText("");
                    searchMenuItem.collapseActionView();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // getMapAsync hands the GoogleMap to onMapReady later; the MapView's own lifecycle calls
        // follow here and in onResume, onPause and onDestroyView.
        mapView = rootView.findViewById(R.id.mapViewmap);
        mapView.getMapAsync(this);
        mapView.onCreate(savedInstanceState);
        return rootView;
    }

    /**
     * Builds the search action: a SearchView in the action bar whose text field suggests stations
     * by name prefix and shows the station that is picked. It runs after onCreateView, whose
     * database handle and cursor it uses, and it needs the activity to be a MainActivity with a
     * support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);

        searchMenuItem = menu.findItem(R.id.mapsearch);

        //SearchView
        searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search for a station...");
        // IF_ROOM with COLLAPSE_ACTION_VIEW shows the icon when space allows and opens the search
        // field only when the icon is tapped.
        MenuItemCompat.setShowAsAction(searchMenuItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchMenuItem, searchView);

        // The SearchView's inner text field, which takes the suggestion adapter and the item
        // clicks.
        searchAutoComplete = searchView.findViewById(R.id.search_src_text);

        // Collapsing the search item hides the sheet and empties the text; hiding the sheet also
        // runs the sheet callback.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
                searchAutoComplete.setText("");
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
        });
        // The cursor opened in onCreateView, or by an earlier menu, is replaced here.
        stationCursor.close();
        // Closing before reopening keeps only one station cursor open at a time, and onDestroyView
        // closes whichever cursor is current.
        stationCursor = stationDb.getStations(database);
        StationAutoCompleteAdapter dataAdapter = new StationAutoCompleteAdapter(getActivity(), stationCursor, 0);

        // Each typed constraint runs a prefix LIKE on the Tubedata table: typing "Ox" queries
        // commonName like "Ox%" and returns name, _id and lines for each match.
        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String[] projection = {"commonName", "_id", "lines"};
                // The constraint is passed as a bound selection argument rather than joined into
                // the SQL text.
                return database.query("Tubedata", projection, "commonName like ?", new String[]{constraint + "%"}, null, null, null);
            }
        });
        // Suggestions start from the cursor opened above; each later constraint swaps in the
        // result of runQuery.
        searchAutoComplete.setAdapter(dataAdapter);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // The item at the clicked position is taken as a Cursor on the picked row, so
                // commonName is read from that row.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the station name from this row in the database.
                String stationName = cursor.getString(cursor.getColumnIndex("commonName"));

                searchAutoComplete.setText(stationName);
                // The keyboard is hidden and focus is cleared before the sheet opens, so the
                // keyboard does not stay open over the sheet.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                searchView.clearFocus();
                searchAutoComplete.clearFocus();
                showStationInfo(stationName);

            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Styles the map for the night mode, draws all routes, centres on London at zoom 10, turns on
     * the location layer when either location permission is held, and installs the camera-idle and
     * marker-click listeners that fetch and open stop points.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        // Initial camera target, used with zoom 10 below.
        LatLng london = new LatLng(51.501, -0.121);
        googleMap = map;

        // Day mode uses R.raw.style_json2 and night mode uses R.raw.style_json; an undefined mode
        // keeps the default map style.
        int nightModeFlags =
                getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        try {
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_NO:
                    boolean success1 = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json2));
                    // setMapStyle returns false when the style cannot be parsed; this is only
                    // logged, and the rest of the setup still runs.
                    if (!success1) {
                        Log.e("e", "Style parsing failed.");
                    }
                    break;

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
                    if (!success) {
                        Log.e("e", "Style parsing failed.");
                    }
                    break;
            }
        } catch (Resources.NotFoundException e) {
            // loadRawResourceStyle throws NotFoundException for a missing raw resource; the error
            // is logged and the setup continues with the lines below.
            Log.e("d", "Can't find style. Error: ", e);
        }

        // Routes are drawn once, as soon as the map is ready and before the camera moves.
        drawTubeLines(map);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(london, 10.0f));

        // The location layer is turned on only when fine or coarse location was already granted;
        // no permission is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        // Runs each time a camera move ends.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The camera has moved: remember its new position and build a stop point request for it
                Double latitude = map.getCameraPosition().target.latitude;
                Double longitude = map.getCameraPosition().target.longitude;
                // A request is sent only when the target moved more than 0.003 degrees in latitude
                // or longitude since the last request. From a last latitude of 51.501, a target at
                // 51.5035 (change 0.0025) sends nothing, while 51.5045 (change 0.0035) sends a
                // request and becomes the new reference. The first idle always qualifies, because
                // the fields start at 0.0001, far from any London target.
                if ((latitude - lastLat) > 0.003 || (latitude - lastLat) < -0.003 || (longitude - lastLng) > 0.003 || (longitude - lastLng) < -0.003) {

                    lastLat = latitude;
                    lastLng = longitude;

                    // requestQueue stays null until this branch first runs, which is why the
                    // cleanup in onStop() checks it.
                    requestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
                    // Asks the TfL StopPoint API for metro stations and bus or coach stops within
                    // 500 m of the camera target.
                    String stationUrl = "https://api.tfl.gov.uk/Stoppoint?lat=" + latitude.toString() + "&lon=" + longitude.toString() + "&stopTypes=NaptanMetroStation,NaptanBusWayPoint,NaptanBusCoachStation,NaptanPublicBusCoachTram" + "&radius=500";
                    JSONObject postParams = new JSONObject();
                    // This fragment is both the success and the error listener; the empty
                    // JSONObject is passed as the body argument of the GET.
                    Request<JSONObject> stopPointRequest = new JourneyRequest(Request.Method.GET, stationUrl, postParams, TubeMapFragment.this, TubeMapFragment.this);
                    // This tag must match the one cancelled in onStop().
                    stopPointRequest.setTag("MapActivity");

                    // Caching is off, so every qualifying camera stop fetches fresh stop points.
                    stopPointRequest.setShouldCache(false);
                    requestQueue.add(stopPointRequest);
                }
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The title has " Underground Station" removed before lookup. For example, "Oxford
                // Circus Underground Station" becomes "Oxford Circus", the station table's name.
                if(marker.getTag().toString() == "tube") {
                    showStationInfo(marker.getTitle().replace(" Underground Station", ""));
                } else if (marker.getTag().toString().contains("bus")) {
                    Log.d("buses", marker.getTag().toString());

                    // Bus tags are "bus-" followed by the naptanId, so the text after the first
                    // "-" is the stop point id: "bus-ABC" gives "ABC". The marker title, "<name>
                    // Stop <letter>", becomes the sheet heading.
                    showStation(marker.getTag().toString().substring(marker.getTag().toString().indexOf("-") + 1, marker.getTag().toString().length()), marker.getTitle());
                }

                return false; //if true, don't show the info window
            }
        });
    }


    /**
     * The search item is consumed by returning true and left to its action view, which expands by
     * itself; other items go to the default handling.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {

            case R.id.mapsearch:
                //do nothing
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Fills and expands the bottom sheet for a station: star state and listener, zone, line
     * badges, then the Arrivals and Info pager, and finally an analytics event. The name must
     * match a station row, because zone, stop point and lines are each read from column 1 of the
     * first row of their lookups.
     */
    private void showStationInfo(String stationName) {
        bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
        // bringToFront keeps the sheet drawn above the other views in its parent.
        bottomSheetView.bringToFront();
        stationNameView.setText(stationName);
        // The star shows whether the name is already in the favourites list.
        if (favouriteStations.contains(stationName)) {
            favouriteButton.setChecked(true);
        } else {
            favouriteButton.setChecked(false);
        }
        // Copied before the apostrophe escaping below, so the favourites list keeps the name as
        // displayed rather than the escaped form.
        final String namestation = stationName;
        // The listener is replaced each time a station is shown, so toggling the star always acts
        // on the station currently in the sheet.
        favouriteButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView imageView, boolean buttonState) {
                if (buttonState) {
                    favouriteStations.add(namestation);
                } else {
                    favouriteStations.remove(namestation);
                }
                // The whole list is saved as a new set, which also drops repeated names; apply
                // writes it asynchronously.
                Set<String> stations = new HashSet<>();
                stations.addAll(favouriteStations);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("favestations", stations);
                editor.apply();

                // After each change to the favourites, a broadcast with an "update" extra goes to
                // WidgetProvider.
                Intent widgetintent = new Intent(getActivity(), WidgetProvider.class);
                widgetintent.putExtra("update", "com.wellania.update");
                getActivity().sendBroadcast(widgetintent);

            }
        });
        // Badges from the previous station are removed before the new ones are added.
        linesLayout.removeAllViews();
        // Apostrophes are doubled for the database lookups: "Earl's Court" becomes "Earl''s
        // Court". The escaped name is also what reaches the pager and the analytics label.
        if (stationName.contains("'")) {
            stationName = stationName.replace("'", "''");
        }
        Cursor zoneCursor = stationDb.getZone(stationName, database);
        zoneCursor.moveToFirst();
        // Column 1 of the first row holds the zone; a "+" becomes "/", so "2+3" shows as "Zone
        // 2/3".
        String zoneselect = zoneCursor.getString(1);
        if (zoneselect.contains("+")) {
            zoneselect = zoneselect.replace("+", "/");
        }
        zoneView.setText("Zone " + zoneselect);
        zoneCursor.close();


        Cursor stopPointCursor = stationDb.getStopPoint(stationName, database);
        stopPointCursor.moveToFirst();
        // Stop point id for the station, passed to the Arrivals page.
        String stopPoint = stopPointCursor.getString(1);
        stopPointCursor.close();

        lineNames = "";
        Cursor linesCursor = stationDb.getLines(stationName, database);
        linesCursor.moveToFirst();
        lineNames = linesCursor.getString(1);
        linesCursor.close();
        String[] lines;
        // Line names are comma-separated: "Bakerloo, Central" yields "Bakerloo" and " Central",
        // and each is lower-cased and trimmed in the loop below.
        if (lineNames.contains(",")) {
            lines = lineNames.split(",");
        } else {
            lines = new String[1];
            lines[0] = lineNames;
        }

        //Get the current theme to select nationalrail icon


        int nightModeFlags = getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        for (int i = 0; i < lines.length; i++) {
            Log.d("2", lines[i].toLowerCase());
            ImageView imageView = new ImageView(getActivity());

            // Normalised to lineColor's keys: " Hammersmith & City" becomes "hammersmith-city".
            String linename = lines[i].toLowerCase().trim();
            if(linename.contains(" & ")) {
                linename = linename.replace(" & ", "-");
            }
            // -3 selects the national rail icon, white at night and black otherwise; every other
            // value is used as the badge's background colour.
            int lineid = lineColor(linename);
            if (lineid == -3) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        imageView.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.nationalrailwhite, null));
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        imageView.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.nationalrailblack, null));
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        imageView.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.nationalrailblack, null));
                        break;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView.setBackgroundColor(lineid);
            }
            // Each badge is a 35 dp square with 8 dp of margin on its right; at density 2 that is
            // 70 px with a 16 px gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(35), dpToPx(35));
            layoutParams.setMargins(0, 0, dpToPx(8), 0);
            imageView.setLayoutParams(layoutParams);

            linesLayout.addView(imageView);
        }

        // Tube stations get the Arrivals page with stop point, lines and type "tube", and the Info
        // page with the station name.
        populatePager(viewPager, stopPoint, lineNames, stationName, "tube");

        //Send to Google Analytics
        Tracker t = analyticsTracker;
        // Sent only when onResume obtained a tracker, which happens only while analytics is
        // enabled; the label is the station name.
        if (t != null) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("Map");
            event.setAction("Search");
            event.setLabel(stationName);
            event.setValue(1L);
            t.send(event.build());
        }
    }

    /**
     * Builds a new adapter for every station, with Arrivals first and Info second, and each
     * fragment's arguments in its bundle. Detaching the old adapter before attaching the new one,
     * together with getItemPosition returning POSITION_NONE, makes the pager drop the previous
     * station's pages instead of reusing them.
     */
    private void populatePager(ViewPager viewPager, String stopPoint, String lines, String station, String type) {
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        pagerAdapter = new TubePagerAdapter(getChildFragmentManager());
        Fragment arrivalsFragment = new ArrivalsFragment();
        pagerAdapter.addStopFragment(arrivalsFragment, "Arrivals", stopPoint, lines, type);
        Fragment infoFragment = new StationInfoFragment();
        pagerAdapter.addFragment(infoFragment, "Info", station);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Bus-stop form of showStationInfo: the zone text is cleared, and the pager gets the stop
     * point with empty lines, an empty name and type "bus".
     */
    private void showStation(String stopPoint, String stationName) {
        bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
        bottomSheetView.bringToFront();
        stationNameView.setText(stationName);
        zoneView.setText("");

        populatePager(viewPager, stopPoint, "", "", "bus");
    }

    // -1 marks walking and -3 national rail, which is drawn as an icon instead of a colour
    private int lineColor(String line) {
        // Keys are lower-case names with " & " turned into "-", as showStationInfo builds them,
        // and any other name falls to the grey default. The values colour both the polylines in
        // drawTubeLines and the badges; -1 read as an ARGB int is opaque white.
        switch (line) {
            case "bakerloo":
                return Color.argb(255, 164, 90, 42);
            case "central":
                return Color.argb(255, 218, 41, 28);
            case "circle":
                return Color.argb(255, 255, 205, 0);
            case "district":
                return Color.argb(255, 0, 122, 51);
            case "dlr":
                return Color.argb(255, 0, 178, 169);
            case "hammersmith-city":
                return Color.argb(255, 232, 156, 174);
            case "jubilee":
                return Color.argb(255, 124, 135, 142);
            case "overground":
                return Color.argb(255, 232, 119, 34);
            case "metropolitan":
                return Color.argb(255, 132, 11, 85);
            case "northern":
                return Color.argb(255, 0, 0, 0);
            case "piccadilly":
                return Color.argb(255, 16, 6, 159);
            // "tfl" shares Piccadilly's colour.
            case "tfl":
                return Color.argb(255, 16, 6, 159);
            case "tram":
                return Color.argb(255, 120, 190, 32);
            case "victoria":
                return Color.argb(255, 0, 163, 224);
            case "waterloo-city":
                return Color.argb(255, 110, 206, 178);
            case "walking":
                return -1;
            case "national":
                return -3;
            default:
                return Color.argb(255, 193, 193, 193);
        }
    }


    /**
     * Pager adapter over two parallel lists, fragments and titles, which addFragment and
     * addStopFragment keep at the same index; pages must be added before the adapter is set on the
     * pager.
     */
    class TubePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TubePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so pages are
            // rebuilt whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so each page fragment is built once per adapter.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // generate title based on item position
            return titles.get(position);
        }

        /**
         * Info page arguments: the station name under "name".
         */
        void addFragment(@NonNull Fragment fragment, String title, String station) {

            Bundle postParams = new Bundle();
            postParams.putString("name", station);
            fragment.setArguments(postParams);
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Arrivals page arguments: the stop point id, the comma-separated lines, and "tube" or
         * "bus", under "stoppoint", "lines" and "type".
         */
        void addStopFragment(@NonNull Fragment fragment, String title, String stopPoint, String lines, String type) {

            Bundle postParams = new Bundle();
            postParams.putString("stoppoint", stopPoint);
            postParams.putString("lines", lines);
            postParams.putString("type", type);
            fragment.setArguments(postParams);
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Releases what onCreateView opened: the current station cursor, the database handle and the
     * MapView. A new view opens them again, so handles closed here are not reused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Database related clean up
        stationCursor.close();
        database.close();
        mapView.onDestroy();

    }

    /**
     * Draws each route as a geodesic polyline 8 px wide in its line colour. Each coordinate list
     * is flat, latitude then longitude: at each even index i, values i and i+1 form one point, so
     * a list of 6 values gives 3 points. The lists must have an even length, because the last even
     * index of an odd-length list reads one past the end. The shared point list is emptied after
     * each polyline, so every route starts with no points.
     */
    private void drawTubeLines(GoogleMap map) {
        List<LatLng> line;
        line = new ArrayList<>();
        for (int i = 0; i < LineCoordinates.metropolitan1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.metropolitan1.get(i), LineCoordinates.metropolitan1.get(i + 1));
                line.add(lng);
            }
        }
        // Metropolitan, Northern, Central, Piccadilly, District, Overground and tram are each
        // split into several lists, and each list is drawn as its own polyline in the same colour.
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("metropolitan")));
        // Cleared so that the next list's points do not join onto this route.
        line.clear();

        for (int i = 0; i < LineCoordinates.metropolitan2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.metropolitan2.get(i), LineCoordinates.metropolitan2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("metropolitan")));
        line.clear();

        for (int i = 0; i < LineCoordinates.metropolitan3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.metropolitan3.get(i), LineCoordinates.metropolitan3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("metropolitan")));
        line.clear();

        for (int i = 0; i < LineCoordinates.victoria.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.victoria.get(i), LineCoordinates.victoria.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("victoria")));
        line.clear();

        for (int i = 0; i < LineCoordinates.bakerloo.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.bakerloo.get(i), LineCoordinates.bakerloo.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("bakerloo")));
        line.clear();

        for (int i = 0; i < LineCoordinates.jubilee.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.jubilee.get(i), LineCoordinates.jubilee.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("jubilee")));
        line.clear();

        for (int i = 0; i < LineCoordinates.northern1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.northern1.get(i), LineCoordinates.northern1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("northern")));
        line.clear();

        for (int i = 0; i < LineCoordinates.northern2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.northern2.get(i), LineCoordinates.northern2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("northern")));
        line.clear();

        for (int i = 0; i < LineCoordinates.central1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.central1.get(i), LineCoordinates.central1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("central")));
        line.clear();

        for (int i = 0; i < LineCoordinates.central2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.central2.get(i), LineCoordinates.central2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("central")));
        line.clear();

        for (int i = 0; i < LineCoordinates.central3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.central3.get(i), LineCoordinates.central3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("central")));
        line.clear();

        for (int i = 0; i < LineCoordinates.piccadilly1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.piccadilly1.get(i), LineCoordinates.piccadilly1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("piccadilly")));
        line.clear();

        for (int i = 0; i < LineCoordinates.piccadilly2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.piccadilly2.get(i), LineCoordinates.piccadilly2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("piccadilly")));
        line.clear();

        for (int i = 0; i < LineCoordinates.piccadilly3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.piccadilly3.get(i), LineCoordinates.piccadilly3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("piccadilly")));
        line.clear();

        // District, Waterloo & City, tram, Hammersmith & City, tfl and Overground coordinates come
        // from ExtraLineCoordinates; the remaining routes come from LineCoordinates.
        for (int i = 0; i < ExtraLineCoordinates.district1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.district1.get(i), ExtraLineCoordinates.district1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("district")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.district2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.district2.get(i), ExtraLineCoordinates.district2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("district")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.district3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.district3.get(i), ExtraLineCoordinates.district3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("district")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.district4.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.district4.get(i), ExtraLineCoordinates.district4.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("district")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.district5.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.district5.get(i), ExtraLineCoordinates.district5.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("district")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.waterloo.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.waterloo.get(i), ExtraLineCoordinates.waterloo.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("waterloo-city")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.tram1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.tram1.get(i), ExtraLineCoordinates.tram1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("tram")));
        line.clear();
        for (int i = 0; i < ExtraLineCoordinates.tram2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.tram2.get(i), ExtraLineCoordinates.tram2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("tram")));
        line.clear();
        for (int i = 0; i < ExtraLineCoordinates.tram3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.tram3.get(i), ExtraLineCoordinates.tram3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("tram")));
        line.clear();
        for (int i = 0; i < ExtraLineCoordinates.tram4.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.tram4.get(i), ExtraLineCoordinates.tram4.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("tram")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.hammersmith.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.hammersmith.get(i), ExtraLineCoordinates.hammersmith.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("hammersmith-city")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.tfl.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.tfl.get(i), ExtraLineCoordinates.tfl.get(i + 1));
                line.add(lng);
            }
        }
        // Drawn with the "tfl" colour, which is the same as Piccadilly's.
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("tfl")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground1.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground1.get(i), ExtraLineCoordinates.overground1.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground2.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground2.get(i), ExtraLineCoordinates.overground2.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground3.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground3.get(i), ExtraLineCoordinates.overground3.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground4.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground4.get(i), ExtraLineCoordinates.overground4.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground5.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground5.get(i), ExtraLineCoordinates.overground5.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground6.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground6.get(i), ExtraLineCoordinates.overground6.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground7.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground7.get(i), ExtraLineCoordinates.overground7.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground8.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground8.get(i), ExtraLineCoordinates.overground8.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground9.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground9.get(i), ExtraLineCoordinates.overground9.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground10.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground10.get(i), ExtraLineCoordinates.overground10.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground11.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground11.get(i), ExtraLineCoordinates.overground11.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground12.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground12.get(i), ExtraLineCoordinates.overground12.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground13.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground13.get(i), ExtraLineCoordinates.overground13.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        for (int i = 0; i < ExtraLineCoordinates.overground14.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(ExtraLineCoordinates.overground14.get(i), ExtraLineCoordinates.overground14.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("overground")));
        line.clear();

        // Circle is the last route, so its list is not cleared afterwards.
        for (int i = 0; i < LineCoordinates.circle.size(); i++) {
            if ((i & 1) == 0) {
                LatLng lng = new LatLng(LineCoordinates.circle.get(i), LineCoordinates.circle.get(i + 1));
                line.add(lng);
            }
        }
        map.addPolyline(new PolylineOptions()
                .geodesic(true)
                .addAll(line)
                .width(8.0f)
                .color(lineColor("circle")));
    }

    /**
     * Density here is the display's logical density, so at 320 dpi (density 2), 35 dp becomes 70 px.
     */
    public int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Math.round rounds half up: at density 1.5, 35 dp is 52.5 and becomes 53 px.
        return Math.round(dp * density);
    }

    /**
     * Resumes the MapView, records a screen view when analytics is enabled, opens any pending
     * station, and installs a new tap detector on the tube-map image. The detector and the touch
     * listener are rebuilt on each resume and replace the previous ones.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapView.onResume();

        //Send to Google Analytics
        TubeApplication application = (TubeApplication) getActivity().getApplication();
        // Only track when analytics is enabled
        if (application.isAnonymousUsageEnabled()) {
            if (analyticsTracker == null) {
                analyticsTracker = application.getTracker();
            }
            // While analytics is enabled, the tracker is taken from the application on every
            // resume; when it is disabled, the field keeps whatever was set earlier.
            analyticsTracker = application.getTracker();
            // The screen name "Map" is set before the screen-view hit is sent.
            analyticsTracker.setScreenName("Map");
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Shown here, once the view exists, and the flag is cleared so that a later resume does
        // not reopen it.
        if (hasPendingStation) {
            showStationInfo(pendingStation);
            hasPendingStation = false;
        }

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Convert the touch event to image co-ordinates.
                if (mapImageView.isReady()) {
                    // Taps are ignored until the image is ready, since viewToSourceCoord needs its
                    // scale and position. A confirmed tap hides the keyboard and moves focus to
                    // the image.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    mapImageView.requestFocus();
                    // Converts the tap into pixel coordinates of the source image, independent of
                    // the current zoom and pan.
                    PointF eventLocation = mapImageView.viewToSourceCoord(e.getX(), e.getY());
                    Log.d(String.valueOf(eventLocation.x), String.valueOf(eventLocation.y));

                    PointF aimPoint = null;

                    // A tap counts as a hit when each coordinate is within about 1% of the source
                    // point (4057, 3166). x must satisfy x*1.01 > 4057 and x*0.99 < 4057, which
                    // means roughly 4016.8 to 4098.0: x = 4030 passes, while x = 4000 fails
                    // because 4000*1.01 = 4040. y is tested the same way, giving roughly 3134.7 to
                    // 3198.0.
                    if (((eventLocation.x * 1.01f) > 4057) && ((eventLocation.x * 0.99f) < 4057)
                            && ((eventLocation.y * 1.01f) > 3166) && ((eventLocation.y * 0.99f) < 3166)) {

                        // A hit pins that point, collapses the sheet to its peek state and sets
                        // the heading; the animation below then centres the point.
                        aimPoint = new PointF(4057, 3166);
                        pinView.setPin(aimPoint);
                        bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
                        stationNameView.setText("Cannon Street");
                    } else {
                        // A miss clears the pin and the search text and hides the sheet, which
                        // also runs the sheet callback.
                        pinView.releasePin();
                        searchAutoComplete.setText("");
                        searchMenuItem.collapseActionView();
                        bottomSheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
                    }
                    if (aimPoint != null) {
                        // Animates to scale 0.9 centred on the pin over 250 ms; it is not
                        // interruptible, so a touch during the animation does not stop it.
                        SubsamplingScaleImageView.AnimationBuilder animation = mapImageView.animateScaleAndCenter(0.9f, aimPoint);
                        animation.withDuration(250L);
                        animation.withInterruptible(false);
                        animation.start();
                    }
                }
                // Returns true for every confirmed tap, including taps made before the image is
                // ready.
                return true;
            }

        });

        mapImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result becomes the listener's result, so events it reports as
                // handled are not passed on to the image's own touch handling.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Forwards the pause to the MapView, matching the call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Cancels any stop point request still queued or in flight under the "MapActivity" tag, so no
     * reply reaches onStopPointsLoaded after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll("MapActivity");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * The stop point reply arrives as an Object through the raw listener and is cast to the
     * JSONObject that the request yields.
     */
    @Override
    public void onResponse(Object response) {
        onStopPointsLoaded((JSONObject) response);
    }

    /**
     * Replaces the stop markers with those in the reply's "stopPoints" array. Metro stations get
     * the underground icon and the tag "tube". Bus and coach stop types, and any other type, get a
     * marker only when they have a stopLetter; it is titled "<name> Stop <letter>" and tagged
     * "bus-" plus the naptanId, with the bus icon for the two named bus types and the default
     * marker otherwise.
     */
    private void onStopPointsLoaded(JSONObject response) {
        try {
            JSONArray stopPoints = response.getJSONArray("stopPoints");
            // The last reply's markers leave the map before the new ones are added; the list
            // can hold nulls.
            for (int i = 0; i < stopMarkers.size(); i++) {
                if (stopMarkers.get(i) != null) {
                    stopMarkers.get(i).remove();
                }
            }
            stopMarkers.clear();
            // The type checks run in order, so a stopType containing "NaptanMetroStation" becomes
            // a tube marker even if it also matches a later type.
            for (int i = 0; i < stopPoints.length(); i++) {
                Marker marker = null;
                Log.d(String.valueOf(stopPoints.getJSONObject(i).getInt("lat")), stopPoints.getJSONObject(i).getString("commonName"));
                if (stopPoints.getJSONObject(i).getString("stopType").contains("NaptanMetroStation")) {
                    marker = googleMap.addMarker(new MarkerOptions()
                            .title(stopPoints.getJSONObject(i).getString("commonName"))
                            .position(new LatLng(stopPoints.getJSONObject(i).getDouble("lat"), stopPoints.getJSONObject(i).getDouble("lon")))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.underground)));
                    // The tag decides what the marker click listener does with this marker.
                    marker.setTag("tube");
                } else if (stopPoints.getJSONObject(i).getString("stopType").contains("NaptanPublicBusCoachTram")) {
                    if (stopPoints.getJSONObject(i).has("stopLetter")) {
                        marker = googleMap.addMarker(new MarkerOptions()
                                .title(stopPoints.getJSONObject(i).getString("commonName") + " Stop " + stopPoints.getJSONObject(i).getString("stopLetter"))
                                .position(new LatLng(stopPoints.getJSONObject(i).getDouble("lat"), stopPoints.getJSONObject(i).getDouble("lon")))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                        marker.setTag("bus-" + stopPoints.getJSONObject(i).getString("naptanId"));
                    }
                } else if (stopPoints.getJSONObject(i).getString("stopType").contains("NaptanBusCoachStation")) {
                    if (stopPoints.getJSONObject(i).has("stopLetter")) {
                        marker = googleMap.addMarker(new MarkerOptions()
                                .title(stopPoints.getJSONObject(i).getString("commonName") + " Stop " + stopPoints.getJSONObject(i).getString("stopLetter"))
                                .position(new LatLng(stopPoints.getJSONObject(i).getDouble("lat"), stopPoints.getJSONObject(i).getDouble("lon")))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus)));
                        marker.setTag("bus-" + stopPoints.getJSONObject(i).getString("naptanId"));
                    }
                } else {
                    if (stopPoints.getJSONObject(i).has("stopLetter")) {
                        marker = googleMap.addMarker(new MarkerOptions()
                                .title(stopPoints.getJSONObject(i).getString("commonName") + " Stop " + stopPoints.getJSONObject(i).getString("stopLetter"))
                                .position(new LatLng(stopPoints.getJSONObject(i).getDouble("lat"), stopPoints.getJSONObject(i).getDouble("lon"))));
                        marker.setTag("bus-" + stopPoints.getJSONObject(i).getString("naptanId"));
                    }
                }
                // A null is still added when a stop gets no marker, keeping one entry per stop
                // point in reply order.
                stopMarkers.add(marker);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop: markers added so far stay on the map and in
            // stopMarkers, and the rest of the reply is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the current position in case we need to recreate the Fragment
        savedInstanceState.putInt("position", selectedPosition);
    }
}
