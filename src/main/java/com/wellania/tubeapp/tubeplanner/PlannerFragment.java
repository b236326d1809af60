/*
 * Plans journeys between two stations typed into suggestion fields. Suggestions come from the
 * "Tubedata" table of a local SQLCipher database. A search looks each typed name up to a station
 * id, builds a Journey Planner request for the TfL API from the chosen options and sends it
 * through a shared Volley queue. The fragment receives the reply itself: onResponse parses it into
 * Journey objects shown through a JourneyAdapter, while onErrorResponse shows a snackbar. Results
 * survive view recreation because onPause writes them into the fragment's arguments and
 * onCreateView reads them back. The options dialog writes the date, time, mode and preference
 * fields, and searchJourneys reads them.
 */
package com.wellania.tubeapp.tubeplanner;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
import com.google.android.material.snackbar.Snackbar;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.TubeApplication;
import com.wellania.tubeapp.database.TubeDatabase;
import com.wellania.tubeapp.network.VolleySingleton;
import com.wellania.tubeapp.tubemap.StationAutoCompleteAdapter;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley success and error listener, so searchJourneys passes this for both
 * callbacks.
 */
public class PlannerFragment extends Fragment implements Response.Listener, Response.ErrorListener {
TubeDatabase stationDatabase;

/**
 * Opened in onCreateView and closed in onDestroyView. Both runSearch and the suggestion filter
 * query through it in between.
 */
private SQLiteDatabase database;
AutoCompleteTextView fromAutoComplete;
AutoCompleteTextView toAutoComplete;
Button goButton;
Button optionsButton;
/**
 * Mode flags start all enabled. Only the options dialog's OK button changes them, and
 * searchJourneys turns them into the mode parameter.
 */
private boolean tubeEnabled = true;
private boolean overgroundEnabled = true;
private boolean dlrEnabled = true;
private boolean tramEnabled = true;
private boolean nationalRailEnabled = true;
private boolean busEnabled = true;
/**
 * Only the combination leastChanges true and leastTime false selects "LeastInterchange"; every
 * other combination searches by least time.
 */
private boolean leastChangesEnabled = false;
private boolean leastTimeEnabled = true;
ProgressBar progressBar;
private Cursor stationCursor;
/**
 * Search date and time. The month is kept 1-based (1 to 12), unlike Calendar and DatePicker, so it
 * can go straight into the request URL.
 */
private int year;
private int month;
private int day;
private int hour;
private int minute;
/**
 * Position in the Arriving/Departing spinner: 0 is "Arriving By" and 1 is "Departing By". The
 * default of 1 searches by departure time.
 */
private int arriveOrDepart = 1;
RecyclerView journeyList;
/**
 * Set only by parseJourneys, so it stays null until the first reply arrives; onPause stores
 * whatever it holds.
 */
ArrayList<Journey> journeys;
ImageButton reverseButton;
RecyclerView.Adapter journeyAdapter;
private Tracker analyticsTracker;

String headerTitle;
private RequestQueue requestQueue;
String fromName;
String toName;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.plannerlayout, container, false);
    journeyList = view.findViewById(R.id.planrecyclerview);
    journeyList.setHasFixedSize(true);
    journeyList.setLayoutManager(new LinearLayoutManager(getActivity()));

    // The constructor always installs a Bundle, so getArguments is never null here. The list is
    // null until a search has completed and the fragment has been paused.
    ArrayList<Journey> saveData = getArguments().getParcelableArrayList("persistentVariable");

    if (saveData != null) {
        // The header and names come from the fields as they stand on this instance, the same
        // values parseJourneys last used.
        journeyAdapter = new JourneyAdapter(saveData, getActivity(), headerTitle, fromName, toName);
        journeyList.setAdapter(journeyAdapter);
        journeyList.invalidate();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Planner");
    }

    progressBar = view.findViewById(R.id.planprogressBar);
    reverseButton = view.findViewById(R.id.reverseButton);
    reverseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Half a turn about the button's own centre, run linearly over 125 ms, as a visual cue
            // for the swap.
            RotateAnimation rotate = new RotateAnimation(
                    0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotate.setDuration(125);
            rotate.setInterpolator(new LinearInterpolator());
            reverseButton.startAnimation(rotate);
            // Both texts are read before either field is overwritten; otherwise the second setText
            // would copy the already replaced value.
            Editable fromName = fromAutoComplete.getText();
            Editable toName = toAutoComplete.getText();

            toAutoComplete.setText(fromName);
            fromAutoComplete.setText(toName);
            // setText starts filtering on an AutoCompleteTextView, which can open the suggestion
            // list. Dismissing it keeps the swapped fields closed.
            toAutoComplete.dismissDropDown();
            fromAutoComplete.dismissDropDown();
        }
    });
    fromAutoComplete = view.findViewById(R.id.fromautoCompleteTextView);

    fromAutoComplete.setTextSize(15.0f);

    //Logic to listen for click events on both of the AutoCompleteTextViews
    fromAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
            //Hide the keyboard after picking a station
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            fromAutoComplete.clearFocus();
            // The third argument is the row position under the listener's signature, so it selects
            // the matching row of the station cursor.
            Cursor incomingCursor = (Cursor) parent.getItemAtPosition(id);
            String word =
                    incomingCursor.getString(incomingCursor.getColumnIndex("commonName"));
            fromAutoComplete.setText(word);
        }
    });
    toAutoComplete = view.findViewById(R.id.toautoCompleteTextView2);

    toAutoComplete.setTextSize(15.0f);
    toAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int id,
                                long position) {
            //Hide the keyboard after picking a station

            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

            // Get the cursor, positioned to the corresponding row in the result set
            Cursor incomingCursor = (Cursor) parent.getItemAtPosition(id);

            // Get the station name from this row
            String word =
                    incomingCursor.getString(incomingCursor.getColumnIndex("commonName"));
            toAutoComplete.setText(word);
            toAutoComplete.clearFocus();
            journeyList.requestFocus();
        }
    });
    // The database opened here backs both the suggestion filter and the name-to-id lookups in
    // runSearch.
    stationDatabase = new TubeDatabase(getActivity());

    // Open the database
    database = stationDatabase.openDatabase();

    stationCursor = stationDatabase.getFirstStation(database);

    // Create the adapter and set it to the AutoCompleteTextView
    CursorAdapter stationListadapter =
            new StationAutoCompleteAdapter(            getActivity(), stationCursor, 0);

    // Each keystroke reruns this query. The typed text becomes a prefix pattern, so "Bak" matches
    // every commonName starting with "Bak", returning name, id and lines for the adapter.
    stationListadapter
            .setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    Cursor cursor;
                    String[] fromColumns = {
                            "commonName",
                            "_id",
                            "lines"};
                    String criteria = "commonName like ?";
                    String[] criteriaArgs = {constraint + "%"};
                    cursor = database.query
                            ("Tubedata", fromColumns, (criteria), criteriaArgs, null
                                    , null, null);

                    return cursor;
                }
            });

    // One adapter and filter serve both fields, since they choose from the same station list.
    fromAutoComplete.setAdapter(stationListadapter);
    toAutoComplete.setAdapter(stationListadapter);

    goButton = view.findViewById(R.id.goplan);
    goButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A search needs text in both fields and at least one of tube, tram, overground or
            // DLR. Bus or national rail alone does not start one. This also guarantees
            // searchJourneys builds a non-empty mode list.
            if (fromAutoComplete.getText().toString().length() >= 1 && toAutoComplete.getText().toString().length() >= 1) {
                if (tubeEnabled || tramEnabled || overgroundEnabled || dlrEnabled) {
                    // The progress bar is shown before the lookup. runSearch, parseJourneys and
                    // onErrorResponse each hide it again when their path ends.
                    progressBar.setVisibility(View.VISIBLE);
                    runSearch();
                }
            }
        }
    });

    Calendar calendar = Calendar.getInstance();
    year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so 1 is added. For example, MONTH 2 is stored as 3 and later
    // sent as "03".
    month = calendar.get(Calendar.MONTH) + 1;
    day = calendar.get(Calendar.DAY_OF_MONTH);
    hour = calendar.get(Calendar.HOUR_OF_DAY);
    minute = calendar.get(Calendar.MINUTE);

    optionsButton = view.findViewById(R.id.planoptions);

    // Users with the pro unlock get the ad view removed from the layout. Everyone else gets an ad
    // request loaded into it.
    boolean proUnlocked = ((MainActivity) MainActivity.activeActivity).hasProUnlocked();
    AdView adView = view.findViewById(R.id.journeyadView);

    if (!proUnlocked) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(View.VISIBLE);
    }
    else adView.setVisibility(View.GONE);

    return view;

}


@Override
public void onPause() {
    super.onPause();
    // Saves the last results so onCreateView can rebuild the list when the view is recreated.
    getArguments().putParcelableArrayList("persistentVariable", journeys);
}

@Override
public void onResume() {
    super.onResume();
    TubeApplication application = (TubeApplication) getActivity().getApplication();
    // The tracker is only obtained when anonymous usage reporting is on. parseJourneys relies on a
    // null tracker to skip its search event.
    if (application.isAnonymousUsageEnabled()) {
        analyticsTracker = application.getTracker();
        analyticsTracker.setScreenName("Planner Search");
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    journeyList.requestFocus();
    // The listener is attached on every resume. The dialog it builds starts from the current field
    // values each time it opens.
    optionsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View optionsView = inflater.inflate(R.layout.planoptions_layout, null);
            optionsBuilder.setView(optionsView);

            final DatePicker picker = optionsView.findViewById(R.id.optdatePicker3);
            final TimePicker timePicker = optionsView.findViewById(R.id.opttimePicker3);

            CheckBox checkUnder = optionsView.findViewById(R.id.checkunder);
            CheckBox checkOver = optionsView.findViewById(R.id.checkover);
            CheckBox checkDlr = optionsView.findViewById(R.id.checkdlr);
            CheckBox checkTram = optionsView.findViewById(R.id.checktram);
            CheckBox checkNational = optionsView.findViewById(R.id.checknational);
            CheckBox checkBus = optionsView.findViewById(R.id.checkbus);
            RadioButton leastTimeConfig = optionsView.findViewById(R.id.optleasttime);
            RadioButton leastChangesConfig = optionsView.findViewById(R.id.optleastchanges);
            final Spinner spinner = optionsView.findViewById(R.id.optspinner);
            // The stored 1-based month is turned back into DatePicker's zero-based month.
            picker.updateDate(year, month - 1, day);
            // Dates before now cannot be picked, so searches are for the present or the future.
            picker.setMinDate(System.currentTimeMillis());

            // Below API 23 only the older setCurrentHour and setCurrentMinute exist; from 23 on,
            // setHour and setMinute are used.
            if (Build.VERSION.SDK_INT < 23) {

                timePicker.setCurrentMinute(minute);

                timePicker.setCurrentHour(hour);
            }
            else {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            }

            checkUnder.setChecked(tubeEnabled);

            checkOver.setChecked(overgroundEnabled);

            checkTram.setChecked(tramEnabled);

            checkDlr.setChecked(dlrEnabled);

            checkNational.setChecked(nationalRailEnabled);

            checkBus.setChecked(busEnabled);

            leastTimeConfig.setChecked(leastTimeEnabled);
            leastChangesConfig.setChecked(leastChangesEnabled);

            // The selection is posted because the spinner's adapter is only set further down.
            // Running later on the view's queue sets the position once the items exist.
            Runnable setSelectionRunnable = new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(arriveOrDepart);
                }
            };
            spinner.post(setSelectionRunnable);

            optionsBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Nothing is stored until OK is pressed. Cancel leaves every field as it was.
                    year = picker.getYear();
                    // DatePicker months are zero-based, so 1 is added back to keep the stored
                    // month 1-based.
                    month = picker.getMonth() + 1;
                    day = picker.getDayOfMonth();
                    if (Build.VERSION.SDK_INT < 23) {


                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    else {
                        hour = timePicker.getHour() ;
                        minute = timePicker.getMinute();
                    }

                    tramEnabled = checkTram.isChecked();
                    overgroundEnabled = checkOver.isChecked();
                    dlrEnabled = checkDlr.isChecked();
                    tubeEnabled = checkUnder.isChecked();
                    nationalRailEnabled = checkNational.isChecked();
                    busEnabled = checkBus.isChecked();
                    leastChangesEnabled = leastChangesConfig.isChecked();
                    leastTimeEnabled = leastTimeConfig.isChecked();
                    // Stores 0 for "Arriving By" or 1 for "Departing By", the spinner order given
                    // by the list built below.
                    arriveOrDepart = spinner.getSelectedItemPosition();


                }
            });

            optionsBuilder.setNegativeButton("Cancel", null);

            TabHost tabHost = optionsView.findViewById(R.id.opttabhost);    // Get the tabhost

            // setup must run before tabs are added to a TabHost that is found in a layout rather
            // than hosted by a TabActivity.
            tabHost.setup();

            TabHost.TabSpec spec = tabHost.newTabSpec("Date");
            spec.setContent(R.id.opttab1);
            spec.setIndicator("Date");

            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("Time");
            spec.setContent(R.id.opttab2);
            spec.setIndicator("Time");
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("Modes");
            spec.setContent(R.id.opttab3);
            spec.setIndicator("Modes");
            tabHost.addTab(spec);

            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add("Arriving By");
            spinnerArray.add("Departing By");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity(),
                    R.layout.options_spinner,
                    spinnerArray
            );

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            AlertDialog optionsDialog = optionsBuilder.create();

            optionsDialog.show();


        }
    });
}

@Override
public void onStop() {
    super.onStop();
    if (requestQueue != null) {
        // Only requests carrying the tag that searchJourneys sets are cancelled, so a reply cannot
        // reach this fragment after it stops.
        requestQueue.cancelAll("PlanVolleyActivity");
    }

}


@Override
public void onDestroyView() {
    super.onDestroyView();
    // Releases the suggestion cursor and the database opened in onCreateView.
    stationCursor.close();
    database.close();
}

@Override
public void onResponse(Object response) {
    // The cast assumes the request delivers its parsed body as a JSONObject.
    JSONObject r = (JSONObject) response;

    Log.d("m", r.toString());

    parseJourneys(r);
}

@Override
public void onErrorResponse(VolleyError error) {


    error.printStackTrace();
    // The search has ended, whatever the reply.
    progressBar.setVisibility(View.INVISIBLE);
    try {
        Snackbar snackbar;



        // Only an error with a body is inspected. A body that cannot be decoded or parsed as a
        // JSON object ends in the catches below with the plain error snackbar.
        if (error.networkResponse != null) {

            String jsonString = new String(error.networkResponse.data,
                    "utf-8");
            JSONObject errorBody = new JSONObject(jsonString);

            if (errorBody.has("message")) {
                try {
                    String message = errorBody.get("message").toString();

                    // The match is case-insensitive and only needs to contain the phrase. Any
                    // other message gets the plain error snackbar.
                    if (message.toLowerCase().contains("no journey found")) {

                        snackbar = Snackbar.make(getView(), "No route found", Snackbar.LENGTH_LONG);


                    } else snackbar = Snackbar.make(getView(), "Error", Snackbar.LENGTH_LONG);


                    snackbar.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns so the snackbar shown above is not shown a second time by the show call
                // at the end of the try.
                return;

            } else {

                snackbar = Snackbar.make(getView(), "Error", Snackbar.LENGTH_LONG);

            }
        } else  {

            snackbar = Snackbar.make(getView(), "Error", Snackbar.LENGTH_LONG);
        }



        snackbar.show();
    } catch (JSONException | UnsupportedEncodingException e) {
        // an unreadable error body gets the plain error snackbar
        Snackbar.make(getView(), "Error", Snackbar.LENGTH_LONG).show();
    }



}


private void runSearch() {

    Cursor fromCursor;
    Cursor toCursor;
    String fromStationId = null;
    String toStationId = null;
    // The typed names are kept in fields because parseJourneys uses them later for the list header
    // and the analytics label.
    fromName = fromAutoComplete.getText().toString();
    String fromStationName = fromName;

    // Single quotes are doubled, the way SQL string literals escape a quote, before the name goes
    // to getStationByName.
    if (fromStationName.contains("'")) {
        fromStationName = fromStationName.replace("'", "''");
    }


    fromCursor =
            stationDatabase.getStationByName(fromStationName, database);
    if (fromCursor.getCount() != 0) {
        // Column 1 of the matched row is taken as the station id used in the request path. No
        // match leaves the id null.
        fromStationId = fromCursor.getString(1);

    }

    toName = toAutoComplete.getText().toString();
    String toStationName = toName;

    if (toStationName.contains("'")) {

        toStationName = toStationName.replace("'", "''");
    }

    toCursor =
            stationDatabase.getStationByName(toStationName, database);
    if (toCursor.getCount() != 0) {
        toStationId = toCursor.getString(1);

    }
    // Both cursors are closed before the request is sent, because only the id strings are needed
    // afterwards.
    fromCursor.close();
    toCursor.close();

    // Both stations must resolve to an id. Otherwise the search ends here with the progress bar
    // hidden and a hint to pick a train station.
    if (fromStationId != null && toStationId != null) {

        searchJourneys(fromStationId, toStationId);

    } else {
        progressBar.setVisibility(View.INVISIBLE);

        Snackbar.make(getView(), "Please try a train station", Snackbar.LENGTH_SHORT).show();

    }
}


private void searchJourneys(String fromStationId, String toStationId) {
    // The request queue is kept in a field so onStop can cancel this search by tag.
    requestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
    String checkedModes = "";

    String arriving;

    // Index 0 means arriving; 1 and any other value fall back to departing.
    if (arriveOrDepart == 1) {
        arriving = "Departing";
    } else if (arriveOrDepart == 0) {
        arriving = "Arriving";
    } else {
        arriving = "Departing";
    }

    String leastTimeSetting;

    if (!leastTimeEnabled && leastChangesEnabled) {
        leastTimeSetting = "LeastInterchange";
    } else {
        leastTimeSetting = "LeastTime";
    }

    if (tubeEnabled) {
        checkedModes = checkedModes + "tube ";
    }

    if (overgroundEnabled) {
        checkedModes = checkedModes + "overground ";
    }

    if (dlrEnabled) {
        checkedModes = checkedModes + "dlr ";
    }

    if (tramEnabled) {
        checkedModes = checkedModes + "tram ";
    }

    if (busEnabled) {
        checkedModes = checkedModes + "bus ";
    }

    if (nationalRailEnabled) {
        checkedModes = checkedModes + "national-rail ";
    }

    // Each enabled mode adds its name plus a trailing space. The last space is cut and the rest
    // become URL-encoded commas. For example, tube and DLR only give "tube dlr ", then
    // "tube%2Cdlr", then "tube%2Cdlr%2Ctflrail%2Cwalking". The go button's check keeps the string
    // non-empty, so the cut is always valid.
    checkedModes = checkedModes.substring(0, checkedModes.length() - 1);
    checkedModes = checkedModes.replace(" ", "%2C");
    checkedModes = checkedModes + "%2Ctflrail%2Cwalking";

    // Pads each value to two digits, so month 3 becomes "03" and the time 9:05 becomes "0905". The
    // values are integers, so the rounding mode never changes them.
    DecimalFormat df = new DecimalFormat("00");

    df.setRoundingMode(RoundingMode.DOWN);

    String monthFormatted = df.format(month);

    String dayFormatted = df.format(day);
    String minuteFormatted = df.format(minute);

    String hourFormatted = df.format(hour);

    // The date goes in as yyyyMMdd and the time as HHmm, with the arrive or depart choice,
    // preference and modes as further query parameters.
    String url = "https://api.tfl.gov.uk/Journey/JourneyResults/" + fromStationId + "/to/" + toStationId
            + "?nationalSearch=false&date=" + String.valueOf(year) + monthFormatted + dayFormatted + "&time=" +
            hourFormatted + minuteFormatted + "&timeIs=" + arriving + "&journeyPreference=" + leastTimeSetting +
            "&mode=" + checkedModes + "&app_key=YOUR_APP_KEY&app_id=YOUR_APP_ID";

    JourneyRequest jsObjRequest = new JourneyRequest
            (Request.Method.GET, url, new JSONObject(), this, this);

    // This tag must match the one onStop cancels by.
    jsObjRequest.setTag("PlanVolleyActivity");

    // Caching is off so a repeated search always fetches fresh results.
    jsObjRequest.setShouldCache(false);
    requestQueue.add(jsObjRequest);
}

private void parseJourneys(JSONObject response) {

    // The list is rebuilt on every reply, so old results are replaced, not appended to.
    journeys = new ArrayList<>();

    if (response != null) {

        try {
        JSONArray arrayOfJourneys = response.getJSONArray("journeys");

        // A JSONException anywhere stops the loop. Journeys parsed before it stay in the list and
        // are still shown below.
        for (int i = 0; i < arrayOfJourneys.length(); i++) {

            JSONObject journey = arrayOfJourneys.getJSONObject(i);


            String startTime = journey.get("startDateTime").toString();

            String endTime = journey.get("arrivalDateTime").toString();
            ArrayList<String> lines = new ArrayList<>();
            int duration = journey.getInt("duration");
            JSONArray arrayOfLegs = journey.getJSONArray("legs");


            // One leg means no change of vehicle, so three legs count as two interchanges.
            int interchanges = arrayOfLegs.length() - 1;

            for (int z = 0; z < arrayOfLegs.length(); z++) {
                JSONObject leg = arrayOfLegs.getJSONObject(z);
                JSONArray arrayOfRouteOptions = leg.getJSONArray("routeOptions");

                String lineName;

                // Only the first route option of each leg is read. A name longer than one
                // character points to a named route, which uses the lineIdentifier id when
                // present. Otherwise, and for a blank or one-character name, the leg's mode id is
                // used, such as a walking leg's mode.
                if (arrayOfRouteOptions.getJSONObject(0).get("name").toString().length() > 1) {
                    if (arrayOfRouteOptions.getJSONObject(0).has("lineIdentifier")) {
                        lineName = arrayOfRouteOptions.getJSONObject(0).getJSONObject("lineIdentifier").get("id").toString();
                    }
                    else lineName = leg.getJSONObject("mode").get("id").toString();


                } else {

                    leg.get("mode").toString();

                    lineName = leg.getJSONObject("mode").get("id").toString();
                }

                lines.add(lineName);
            }

            // The whole journey object is kept as a string alongside the summary fields.
            Journey journeyObj = new Journey(startTime, endTime, duration, lines, interchanges, journey.toString());

            journeys.add(journeyObj);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }

    SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
    Date date = new Date();
    String updateTime = dateFormatter.format(date);
    progressBar.setVisibility(View.INVISIBLE);

    // For example, a reply at 14:05 gives "A to B updated 14:05". Only the destination name is
    // trimmed.
    headerTitle = fromName + " to " + toName.trim() + " updated " + updateTime;

    // A new adapter is set rather than updating the old one, so the header and the names always
    // match the latest search.
    journeyAdapter = new JourneyAdapter(journeys, getActivity(), headerTitle, fromName, toName);
    journeyList.setAdapter(journeyAdapter);
    journeyList.invalidate();

    Tracker tracker = this.analyticsTracker;
    // the tracker only exists when anonymous usage reporting is enabled
    if (tracker != null) {
        HitBuilders.EventBuilder analyticEvent = new HitBuilders.EventBuilder();
        analyticEvent.setCategory("Planner");
        analyticEvent.setAction("Search");
        analyticEvent.setLabel(fromName + " " + toName);
        // Each completed search is sent as one event, labelled with the two station names.
        analyticEvent.setValue(1L);

        tracker.send(analyticEvent.build());
    }
    }

}

public PlannerFragment() {


    // Gives every instance an empty arguments Bundle up front. onPause and onCreateView both read
    // and write it without a null check.
    super();

    final Bundle bundle = new Bundle();
    setArguments(bundle);

}

}
