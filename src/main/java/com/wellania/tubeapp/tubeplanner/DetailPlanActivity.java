/*
 * Shows one planned journey in detail: a map with a coloured line and station markers for each
 * leg, the overall times, a leg-by-leg list, a stairs and escalator summary, and a fare list.
 * onCreate reads the journey JSON and the two station names from the launching intent, binds the
 * views and asks the MapView for its map. When the map is ready, onMapReady looks up both stations
 * in the local database, starts the fare request, then parses the journey JSON to draw the map and
 * fill the views. The fare reply comes back through onResponse or onErrorResponse, and onStop
 * cancels any fare request still pending by its tag.
 */
package com.wellania.tubeapp.tubeplanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TubeApplication;
import com.wellania.tubeapp.database.TubeDatabase;
import com.wellania.tubeapp.network.LineStatusRequest;
import com.wellania.tubeapp.network.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPlanActivity extends AppCompatActivity implements OnMapReadyCallback, Response.Listener, Response.ErrorListener {

    /**
     * Raw journey JSON from the intent extra "mData", parsed only in onMapReady, which expects
     * startDateTime, arrivalDateTime, duration and a legs array in it.
     */
    String journeyData;
    TextView departText, arriveText, durationText, stairsText, escalatorsText, noticeText, fromToText;
    /**
     * Station names from the intent; onMapReady rewrites them with doubled apostrophes before the
     * database lookup, so after that point they differ from the text shown in fromToText.
     */
    String fromStation, toStation;
    ExpandableListView faresList;
    /**
     * Set only when fetchFares runs, which is why onStop checks it for null before cancelling.
     */
    private RequestQueue requestQueue;
    private Tracker tracker;
    MapView mapView;
    RecyclerView planList;
    /**
     * Guards onMapReady so markers, lines and the fare request happen once per activity instance
     * even if the callback fires again.
     */
    private boolean isMapInit = false;

    // allow for a distinction between walking or mode change to use grey on map
    static int lineColor(String lineName) {
        // Maps a line or mode id to an opaque ARGB colour. The returns -1 (walking), -3
        // (national-rail) and -2 (anything else) are sentinels that onMapReady replaces with dark
        // grey. Because opaque colours are negative ints too, no entry in this table may equal -1,
        // -2 or -3, which as colours are near-white.
        switch (lineName) {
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
            case "london-overground":
                return Color.argb(255, 232, 119, 34);
            case "metropolitan":
                return Color.argb(255, 132, 11, 85);
            case "northern":
                return Color.argb(255, 0, 0, 0);
            case "piccadilly":
                return Color.argb(255, 16, 6, 159);
            case "tfl-rail":
                return Color.argb(255, 16, 6, 159);
            case "tram":
                return Color.argb(255, 120, 190, 32);
            case "victoria":
                return Color.argb(255, 0, 163, 224);
            case "waterloo-city":
                return Color.argb(255, 110, 206, 178);
            case "walking":
                return -1;
            case "bus":
                return Color.RED;
            case "national-rail":
                return -3;
            default:
                return -2;
        }
    }

    /**
     * Attaches the span to the first occurrence of spanMe; for example, spanMe "Find out more" in
     * the text "Find out more" gives start 0 and end 13. spanMe must occur in text, because
     * indexOf returns -1 otherwise and setSpan rejects a negative start.
     */
    private static void setClickableSpan(SpannableString text, String  spanMe, ClickableSpan spanThis) {
        int start = text.toString().indexOf(spanMe);
        text.setSpan(spanThis, start, start + spanMe.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Queues a GET for the fare between two station identifiers; Volley delivers the reply on the
     * main thread to this activity's onResponse or onErrorResponse.
     */
    private void fetchFares(String startLocation, String endLocation) {

        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();

        String THEURL = "https://api.tfl.gov.uk/Stoppoint/"+ startLocation +"/FareTo/" + endLocation;

        Request<JSONArray> myReq = new LineStatusRequest(Request.Method.GET,
                THEURL,
                new JSONArray(),
                this, this);
        // The tag lets onStop cancel this request, and with caching off each opening of the screen
        // asks the server afresh.
        myReq.setTag("DetailPlanVolleyActivity");
        myReq.setShouldCache(false);
        requestQueue.add(myReq);

    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // Marks the map as set up before any work is done, so a second onMapReady call returns at
        // once.
        if (isMapInit) {return;} else {isMapInit = true;}

        //Position the map over London
        final int MAP_PADDING = 30;

        LatLng london = new LatLng(51.501, -.121);

        // sort out the night mode
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = map.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    this, R.raw.style_json2));

                    if (!success) {
                        Log.e("e", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e("d", "Can't find style. Error: ", e);
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = map.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    this, R.raw.style_json));

                    if (!success) {
                        Log.e("e", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e("d", "Can't find style. Error: ", e);
                }
                break;
        }


        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.getUiSettings().setZoomControlsEnabled(true);

        // Starts centred on London at zoom 10; once the map has loaded, the camera is refitted to
        // the route if any path points were found.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(london, 10));

        // create a padding to move views as required
        // Create new int for the height of the Actionbar Height
        int actionBarHeight = 0;
        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize attribute, the height stays 0 and so does the top
        // padding.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        Log.d(String.valueOf(actionBarHeight),String.valueOf(android.R.attr.actionBarSize));
        // Top padding is twice the action bar height; for example, a 56 dp bar at density 3 is 168
        // px, giving 336 px, so controls and camera fits keep clear of the top area. Bottom
        // padding is 0.
        map.setPadding(MAP_PADDING, actionBarHeight*2, MAP_PADDING,0);
        TubeDatabase mydb = new TubeDatabase(DetailPlanActivity.this);
        SQLiteDatabase db = mydb.openDatabase();
        // Doubles each apostrophe, e.g. King's Cross becomes King''s Cross, the escape for a quote
        // inside an SQL string literal; the fields keep this form afterwards.
        if(fromStation.contains("'")){
            fromStation = fromStation.replace("'", "''");
        }
        if(toStation.contains("'")){
            toStation = toStation.replace("'", "''");
        }
        // Both names must match a station row: getString reads column 1 of the first row, and that
        // row does not exist for an empty cursor. The value read is the identifier passed to the
        // fare request.
        Cursor getPlanstartStation = mydb.getStationNaptanByName(fromStation, db);
        getPlanstartStation.moveToFirst();
        String startLocation = getPlanstartStation.getString(1);

        Cursor getPlanendStation = mydb.getStationNaptanByName(toStation, db);
        getPlanendStation.moveToFirst();
        String endLocation = getPlanendStation.getString(1);
        Log.d("qwas", endLocation);

        // The identifiers are Strings copied out of the cursors, so they stay usable after the
        // database and cursors are closed.
        db.close();
        getPlanstartStation.close();
        getPlanendStation.close();

        // Starts the fare request now; its reply arrives later through onResponse, independently
        // of the map drawing below.
        fetchFares(startLocation, endLocation);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPathPoints = false;

        // Six parallel lists feed JourneyListAdapter, with one entry per leg plus a closing row
        // for the final arrival, so all six have the same length when the adapter is built.
        final ArrayList<String> planDepartList = new ArrayList<>();
        final ArrayList<String> planArriveList = new ArrayList<>();
        final ArrayList<String> planStationList = new ArrayList<>();
        final ArrayList<String> planModeList = new ArrayList<>();
        final ArrayList<String> planDurationList = new ArrayList<>();
        final ArrayList<String> planAdviceList = new ArrayList<>();

        // Obstacles from every leg are pooled here, with each type and its incline at matching
        // indexes; they are counted after the loop.
        final ArrayList<String> stepsTypes = new ArrayList<>();
        final ArrayList<String> stepsInclines = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(journeyData);
            String deptTime = jsonObject.get("startDateTime").toString();
            String arrTime = jsonObject.get("arrivalDateTime").toString();
            int durMins = jsonObject.getInt("duration");

            // The timestamps carry no zone, and both formatters use the device default zone, so
            // the clock time shown is the one sent; for example, a value ending T08:15:00 is shown
            // as 08:15.
            SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date nowDatedept = sdfdate.parse(deptTime);
            Date nowDatearr = sdfdate.parse(arrTime);

            SimpleDateFormat sdfnowtime = new SimpleDateFormat("HH:mm");
            String deptTimeformatted = sdfnowtime.format(nowDatedept);
            String arrTimeformatted = sdfnowtime.format(nowDatearr);
            departText.setText(deptTimeformatted);
            arriveText.setText(arrTimeformatted);
            durationText.setText(String.valueOf(durMins) + " mins");

            JSONArray legs = jsonObject.getJSONArray("legs");
            // Index of the last leg; at that iteration the closing arrival row and the arrival
            // marker are added.
            int numLegs = legs.length() -1;
            for(int i = 0; i < legs.length(); i++){

                String lineClass = "";
                // Holds only this leg's path, so each leg gets its own polyline in its own colour.
                final ArrayList<LatLng> routesList = new ArrayList<>(); // used to store the coords in lat,lon pairs
                JSONObject firstLegObj = legs.getJSONObject(i);
                JSONObject instObj = firstLegObj.getJSONObject("instruction");
                planAdviceList.add(instObj.getString("detailed"));

                String departTime = null;

                departTime = firstLegObj.getString("departureTime");
                String arriveTime = firstLegObj.getString("arrivalTime");
                Date leg_dep_time = sdfdate.parse(departTime);
                Date leg_arr_time = sdfdate.parse(arriveTime);

                planDepartList.add(sdfnowtime.format(leg_dep_time));
                planArriveList.add(sdfnowtime.format(leg_arr_time));

                JSONObject departPnt = firstLegObj.getJSONObject("departurePoint");
                String stationname = departPnt.getString("commonName");
                planStationList.add(stationname);
                String lat = departPnt.getString("lat");
                String lon = departPnt.getString("lon");

                // Each obstacle needs both type and incline; a missing key throws JSONException
                // and stops the whole parse.
                JSONArray steps = firstLegObj.getJSONArray("obstacles");
                int stepcount = steps.length();

                if(stepcount >0) {
                    for (int n=0;n<stepcount; n++) {
                        JSONObject stepobj = steps.getJSONObject(n);
                        String the_type = stepobj.getString("type");
                        String incline = stepobj.getString("incline");
                        stepsTypes.add(the_type);
                        stepsInclines.add(incline);
                        Log.d(stepobj.getString("incline"), stepobj.getString("type"));
                    }
                }

                planDurationList.add(String.valueOf(firstLegObj.getInt("duration")));

                JSONArray lineDetail = firstLegObj.getJSONArray("routeOptions");
                String modeName;
                // When the first route option's name is longer than one character, the mode comes
                // from its lineIdentifier.id if present, otherwise from the leg's mode.id; in the
                // other case mode.id is used directly. An all-digit id, e.g. "73", is treated as
                // "bus" and drawn in red.
                if (lineDetail.getJSONObject(0).get("name").toString().length() > 1) {

                    modeName = lineDetail.getJSONObject(0).has("lineIdentifier") ?
                            lineDetail.getJSONObject(0).getJSONObject("lineIdentifier").get("id").toString() :
                            firstLegObj.getJSONObject("mode").get("id").toString();
                    if (TextUtils.isDigitsOnly(modeName)) {
                        modeName = "bus";
                    }
                    lineClass = String.valueOf(lineColor(modeName));

                } else {

                    modeName = firstLegObj.get("mode").toString();
                    modeName = firstLegObj.getJSONObject("mode").get("id").toString();
                    if (TextUtils.isDigitsOnly(modeName)) {
                        modeName = "bus";
                    }
                    lineClass = String.valueOf(lineColor(modeName));

                }

                planModeList.add(modeName);

                // add station Markers
                map.addMarker(new MarkerOptions()
                        .title(stationname)
                        .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon))));

                // For a three-leg journey this runs at i = 2 and gives four rows. The closing
                // row's depart time is leg 2's arrival, read from planArriveList, which already
                // holds it from earlier in this iteration. Its other columns are blank.
                if(i == numLegs){
                    // add the final marker and a closing row with the arrival station and time
                    JSONObject arrivePnt = firstLegObj.getJSONObject("arrivalPoint");
                    String stationname_last = arrivePnt.getString("commonName");
                    planStationList.add(stationname_last);
                    planModeList.add("");
                    planDurationList.add("");
                    planAdviceList.add("");
                    planDepartList.add(planArriveList.get(i));
                    planArriveList.add("");
                    String lat_arrive = arrivePnt.getString("lat");
                    String lon_arrive = arrivePnt.getString("lon");
                    map.addMarker(new MarkerOptions()
                            .title(stationname_last)
                            .position(new LatLng(Double.parseDouble(lat_arrive), Double.parseDouble(lon_arrive))));
                }

                // Walking, national-rail and unknown modes are drawn in dark grey, rgb(50,50,50),
                // instead of their sentinel values.
                if((lineClass.equals(String.valueOf(-1))) || (lineClass.equals(String.valueOf(-2))) || (lineClass.equals(String.valueOf(-3)))){lineClass = String.valueOf(Color.rgb(50,50,50));}

                // A leg without a lineString still gets a polyline, but with no points, and it
                // adds nothing to the bounds.
                if((firstLegObj.getJSONObject("path").has("lineString"))) {
                    String coords = firstLegObj.getJSONObject("path").getString("lineString");
                    JSONArray arrPointlist = new JSONArray(coords);

                    for (int p = 0; p < arrPointlist.length(); p++) {
                        // each point is a "[lat,lon]" string
                        String point = arrPointlist.getString(p);
                        // Strips the brackets, then splits on the comma; for example,
                        // "[51.5,-0.12]" gives lat 51.5 and lng -0.12.
                        point = point.substring(1, point.length()-1);
                        String pointLat = point.split("\\,")[0];
                        String pointLng = point.split("\\,")[1];
                        Log.d(pointLat, pointLng);
                        LatLng pathPoint = new LatLng(Double.parseDouble(pointLat), Double.parseDouble(pointLng));
                        routesList.add(pathPoint);
                        builder.include(pathPoint);
                        hasPathPoints = true;
                    }
                }
                // lineClass holds the colour as decimal text, e.g. Color.RED is "-65536", and
                // parseInt turns it back into the same int.
                map.addPolyline(new PolylineOptions()
                        .geodesic(true)
                        .addAll(routesList)
                        .width(8)
                        .color(Integer.parseInt(lineClass)));

            }
            // build() needs at least one included point, so without any lineString there are no
            // bounds and the camera stays at the London zoom.
            final LatLngBounds bounds = hasPathPoints ? builder.build() : null;

            // newLatLngBounds without a size needs the map to have been laid out, so the fit waits
            // for onMapLoaded; 9 px is the padding around the bounds.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (bounds == null) {
                        return;
                    }
                    final int ZOOM_PADD = 9;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, ZOOM_PADD);
                    map.moveCamera(cu);
                }
            });

            int stairsdown = 0;
            int stairsup = 0;
            int escalatorsup = 0;
            int escalatorsdown = 0;
            // Matching ignores case; types other than stairs and escalator, and inclines other
            // than up and down, are not counted.
            for(int m = 0; m < stepsTypes.size(); m++){
                if(stepsTypes.get(m).toLowerCase().equals("stairs")){
                    if(stepsInclines.get(m).toLowerCase().equals("up")){
                        stairsup++;
                    } else if(stepsInclines.get(m).toLowerCase().equals("down")){
                        stairsdown++;
                    }
                } else if(stepsTypes.get(m).toLowerCase().equals("escalator")){
                    if(stepsInclines.get(m).toLowerCase().equals("up")){
                        escalatorsup++;
                    } else if(stepsInclines.get(m).toLowerCase().equals("down")){
                        escalatorsdown++;
                    }
                }
            }

            // Builds the sentence from the up and down counts; for example, up 2 and down 1 give
            // "2 sets of stairs going up, 1 set of stairs going down". The comma is added only
            // when the up part is not empty.
            if(stairsup >0 || stairsdown > 0){
                String completeString = "";
                if(stairsup ==1){
                    completeString = "1 set of stairs going up";
                }
                if(stairsup >1){
                    completeString = String.valueOf(stairsup)+" sets of stairs going up";
                }
                if(stairsdown == 1) {
                    if(completeString.length() >0){
                        completeString = completeString + ", 1 set of stairs going down";
                    } else{
                        completeString = completeString + "1 set of stairs going down";
                    }
                }
                if(stairsdown > 1) {
                    if(completeString.length() >0){
                        completeString = completeString + ", " + String.valueOf(stairsdown) + " sets of stairs going down";
                    } else{
                        completeString = completeString + String.valueOf(stairsdown) + " sets of stairs going down";
                    }
                }
                stairsText.setText(completeString);
            }

            // Same pattern for escalators; for example, up 0 and down 3 give "3 escalators going
            // down".
            if(escalatorsup >0 || escalatorsdown > 0){
                String escalatorString = "";
                if(escalatorsup == 1){
                    escalatorString = "1 escalator going up";
                }
                if(escalatorsup > 1){
                    escalatorString = String.valueOf(escalatorsup) + " escalators going up";
                }
                if(escalatorsdown == 1){
                    if(escalatorString.length() >0){
                        escalatorString = escalatorString + ", 1 escalator going down";
                    } else{
                        escalatorString = escalatorString + "1 escalator going down";
                    }
                } else if (escalatorsdown > 1){
                    if(escalatorString.length() >0){
                        escalatorString = escalatorString + ", " + String.valueOf(escalatorsdown)+ " escalators going down";
                    } else{
                        escalatorString = escalatorString + String.valueOf(escalatorsdown)+ " escalators going down";
                    }
                }
                escalatorsText.setText(escalatorString);
            }

            // With neither sentence set, the stairs row shows the fallback text; with only
            // escalators, their sentence moves into the stairs row. Either way the escalator row
            // is hidden, so a single row is shown.
            if(stairsText.getText().length() < 1 && escalatorsText.getText().length() < 1){ // set message if stairs empty
                stairsText.setText("No stairs or escalators on this journey");
                escalatorsText.setVisibility(View.GONE);

            } else if(stairsText.getText().length() < 1 && escalatorsText.getText().length() > 1){
                stairsText.setText(escalatorsText.getText()); // if stairs text less than 1 and esc greater than 1
                // set Esc text to gone and hide
                escalatorsText.setVisibility(View.GONE);
            }

            // Hidden only after a full parse; if a JSONException or ParseException is thrown
            // above, the notice stays visible and no list adapter is set.
            noticeText.setVisibility(View.GONE);

            JourneyListAdapter adapter = new JourneyListAdapter(DetailPlanActivity.this, planDepartList, planArriveList, planStationList, planModeList, planDurationList, planAdviceList);
            planList.setAdapter(adapter);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * setStatusBarColor needs API 21, and the callers in this class check LOLLIPOP first. True
     * gives a black bar at alpha 60 of 255; false clears the translucent flag and paints the bar
     * opaque black.
     */
    @SuppressLint("NewApi")
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().setStatusBarColor(Color.argb(60, 0, 0, 0));
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.argb(255, 0, 0, 0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailplan_layout);

        // Runs only on first creation: it sets the local night mode to follow the time of day and
        // recreates the activity so the mode takes effect. The recreated instance receives a saved
        // Bundle, so this does not repeat, but the rest of this first onCreate still runs.
        if(savedInstanceState == null){
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
            this.recreate();
        }


        // The launching activity must supply mData, mFrom and mTo; onMapReady parses mData and
        // looks up both names.
        journeyData = getIntent().getStringExtra("mData");
        fromStation = getIntent().getStringExtra("mFrom");
        toStation = getIntent().getStringExtra("mTo");

        fromToText = (TextView) findViewById(R.id.fromto);
        fromToText.setText(fromStation + " to " + toStation);

        departText = (TextView) findViewById(R.id.detailDepart);
        arriveText = (TextView) findViewById(R.id.detailArrive);
        durationText = (TextView) findViewById(R.id.detailDuration);

        planList = (RecyclerView) findViewById(R.id.planlistview);

        stairsText = (TextView) findViewById(R.id.accone);
        escalatorsText = (TextView) findViewById(R.id.acctwo);
        noticeText = (TextView) findViewById(R.id.accthree);
        faresList = (ExpandableListView) findViewById(R.id.fareprice);

        planList.setHasFixedSize(true);
        planList.setLayoutManager(new LinearLayoutManager(this));
        planList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The toolbar gets the same 60-alpha black as the translucent status bar.
        final Toolbar toolbar = findViewById(R.id.toolbarx);
        toolbar.setBackgroundColor(Color.argb(60, 0, 0, 0));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        // stop the app bar from being dragged
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A new Behavior replaces the layout's own; its drag callback refuses every drag, so the
        // bar collapses only through scrolling of the content.
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();

        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });

        params.setBehavior(behavior);

        // scrollRange is read once, on the first offset change. The bar is fully collapsed when
        // range plus offset is 0, e.g. range 420 and offset -420; the title then becomes "Journey"
        // and the status bar drops its translucent flag. isShow makes the reverse step run once,
        // on the first offset after leaving that state, which blanks the title and makes the bar
        // translucent again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle("Journey");
                    isShow = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle("");
                    isShow = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        setStatusBarTranslucent(true);
                    }
                }
            }
        });

        // Starts with no title, matching the expanded state that the offset listener assumes while
        // isShow is false.
        collapsingToolbarLayout.setTitle("");

        mapView = (MapView) findViewById(R.id.mapView);
        // This activity is the map callback; everything built from the journey data is done in
        // onMapReady, not here.
        mapView.getMapAsync(this);
        mapView.onCreate(savedInstanceState);

        // Ads load only when a MainActivity instance is recorded and reports no pro unlock; if
        // none is recorded, no ad request is made.
        Activity activity = MainActivity.activeActivity;
        if(activity != null && !((MainActivity) activity).hasProUnlocked()) {
            AdView journeydetailadView = (AdView) findViewById(R.id.journeydetailedView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            journeydetailadView.loadAd(adRequest);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu is shown, without adding any items here.
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failures are only logged; the fare list then gets neither an adapter nor a footer.
        error.printStackTrace();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Object response) {
        // process the json
        // set up an adapter for expandable list view
        JSONArray responseArray = (JSONArray) response;
        // The cast holds because fetchFares queues a Request typed for JSONArray.
        Log.d("mx", responseArray.toString());

        // Three parallel lists with one entry per available ticket, passed to FareAdapter in the
        // same order.
        final ArrayList<String> parentPrices = new ArrayList<>();
        final ArrayList<String> fareTypes = new ArrayList<>();
        final ArrayList<String> fareDesriptions = new ArrayList<>();

        // An empty reply leaves the fare list without an adapter or footer. Only the first
        // element's first row is read.
        if(responseArray.length() >0){
            try {
                JSONObject firstObj = responseArray.getJSONObject(0);
                JSONArray rowFares = firstObj.getJSONArray("rows");
                JSONObject rowObj = rowFares.getJSONObject(0);
                JSONArray ticketTimeFare = rowObj.getJSONArray("ticketsAvailable");
                for(int i=0; i<ticketTimeFare.length();i++){
                    JSONObject fareTypeObj = ticketTimeFare.getJSONObject(i);
                    JSONObject ticketTime = fareTypeObj.getJSONObject("ticketTime");
                    String fareType = ticketTime.getString("type");

                    // Any type containing "anytime", in any case, is relabelled "Cash"; other
                    // types are shown as sent.
                    if(fareType.toLowerCase().contains("anytime")){
                        fareType = "Cash";
                    }

                    String fareDesc = ticketTime.getString("description");
                    // cost is kept as the text the server sent, without parsing it as a number.
                    String fares = fareTypeObj.getString("cost");


                    fareTypes.add(fareType);
                    fareDesriptions.add(fareDesc);
                    parentPrices.add(fares);
                    Log.d(fareType, fares);
                }

                FareAdapter fareAdapter = new FareAdapter(DetailPlanActivity.this, parentPrices, fareTypes, fareDesriptions);

                // This is to create a clickable link in the expandable listview.
                SpannableString ss1=  SpannableString.valueOf("Find out more");
                ClickableSpan clickableSpan= new ClickableSpan(){

                    public void onClick(View widget) {
                        // The dialog only informs; its OK button just closes it.
                        AlertDialog.Builder deletealert = new AlertDialog.Builder(DetailPlanActivity.this);
                        deletealert.setTitle("Fares");
                        deletealert.setMessage("Fares between two stations may vary depending on the direction of travel," +
                                " time of day and day of the week. If you are making a return trip, the cost may not be double" +
                                " the single fare. This is because TfL charge higher fares at the busiest times of day" +
                                "\n\nThis only shows the cost of a single rail journey." +
                                "\n\nFares are available for most Tube, DLR, London Overground, TfL Rail and National Rail" +
                                " services where pay as you go (contactless or Oyster) is accepted.");
                        deletealert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        deletealert.setIcon(android.R.drawable.ic_dialog_info);
                        deletealert.show();
                    }
                };
                // The span covers the whole text, because spanMe equals it.
                setClickableSpan(ss1, "Find out more", clickableSpan);

                LayoutInflater layoutInflater =getLayoutInflater();
                View footerView = layoutInflater.inflate(R.layout.footerfares, null);

                TextView mTextView_Footer = (TextView) footerView.findViewById(R.id.faresfooter);
                mTextView_Footer.setText(ss1);
                // LinkMovementMethod is what makes taps on a ClickableSpan reach its onClick.
                mTextView_Footer.setMovementMethod(LinkMovementMethod.getInstance());
                mTextView_Footer.setVisibility(View.VISIBLE);

                // The footer is added before setAdapter, which older ListView versions require.
                faresList.addFooterView(footerView);
                faresList.setAdapter(fareAdapter);
                faresList.invalidate();
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Obtain the shared Tracker instance.
        TubeApplication application = (TubeApplication) getApplication();

        // The tracker is fetched and a screen view sent only when anonymous usage is enabled;
        // otherwise tracker stays null.
        if(application.isAnonymousUsageEnabled()) {
            tracker = application.getTracker();
            tracker.setScreenName("Planner Detail");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The MapView must receive the lifecycle calls of its host, which is why it is forwarded
        // from here as well as from onCreate, onPause and onDestroy.
        mapView.onResume();

        // Runs on every resume so the status bar is translucent again, even if it was left opaque
        // while the bar was collapsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarTranslucent(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(requestQueue != null){
            // Cancelling by tag stops delivery of any fare reply still pending once the activity
            // stops; requestQueue is still null if the map never became ready.
            requestQueue.cancelAll("DetailPlanVolleyActivity");
        }

    }
}
