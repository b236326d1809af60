package com.wellania.tubeapp.tubemap;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.network.LineStatusRequest;
import com.wellania.tubeapp.network.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches arrivals for one stop point and lists them grouped by line and platform, with at most
 * three per group and a section header for each group. It handles its own Volley callbacks.
 */
public class ArrivalsFragment extends Fragment implements Response.Listener, Response.ErrorListener {

    RecyclerView arrivalsRecycler;
    ImageButton refreshButton;
    TextView timeText;
    String lines, type;
    private ArrivalsAdapter arrivalAdapter;
    private RequestQueue requestQueue;


    @SuppressLint("SimpleDateFormat")
    private void showBusArrivals(JSONArray jsonArray){
        Set<String> d = new HashSet<>(); // Set to check for unique values
        LineSectionAdapter.Section[] sections;
        String lineName;
        String platformName;
        String destinationName;
        int timeToStation;
        String vehicleFleet;

        // Format for the timestamp
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("HH:mm:ss");

        List<LineSectionAdapter.Section> sectionList = new ArrayList<>();
        ArrayList<Arrival> p = new ArrayList<>();
        JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Retrieve each JSON object within the JSON array
                json = jsonArray.getJSONObject(i);
                // Store each expected key-value pair in corresponding variables
                lineName = json.getString("lineName");
                platformName = json.getString("platformName");
                destinationName = json.getString("destinationName");
                timeToStation = json.getInt("timeToStation");
                // This "lineName platformName" string is the key for sorting, grouping and
                // sections. Arrivals sharing a line and platform end up in one section.
                vehicleFleet = lineName + " " + platformName;
                try {
                    Date date = input.parse(json.getString("timestamp"));
                    // The header is overwritten for every parsed arrival, so it shows the
                    // timestamp of the last object that parsed. If parsing fails, the failure is
                    // only logged and the previous text stays.
                    timeText.setText("Live arrivals @ " + output.format(date));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                p.add(new Arrival(destinationName, timeToStation, lineName, platformName, vehicleFleet));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Removing the adapter clears results from an earlier fetch, so a refresh that finds
        // nothing leaves no old list on screen.
        if (p.size() == 0){
            // If no arrivals could be found set section name accordingly and don't add any adapters
            timeText.setText("Arrivals Not Available");
            arrivalsRecycler.setAdapter(null);
            return;
        }
        else{
            // Sort the arrivals by line and platform
            Collections.sort(p, new Comparator<Arrival>() {
                @Override
                public int compare(Arrival a1, Arrival a2) {
                    return a1.getVehicleFleet().compareTo(a2.getVehicleFleet());
                }
            });
        }



        // Create separate ArrayLists to separate the objects into groups
        ArrayList<Arrival> tempData;              // Data for each list
        ArrayList<ArrayList<Arrival>> dataOfLists; // Array of arrays

        tempData = new ArrayList<>();
        // Group items into list based on line and platform
        dataOfLists = new ArrayList<>();
        for (int i = 0; i < p.size(); i++){
            // d.add() is true only for a key's first occurrence, and that closes the previous
            // group. The last group is stored when i reaches the end, in either branch. For
            // example, keys A, A, B give [[A, A], [B]].
            if ( d.add(p.get(i).getVehicleFleet()) ){
                // If it's not the first object store the previous list
                if (i!=0) {
                    dataOfLists.add(tempData);
                }
                // Redistribute list
                tempData = new ArrayList<>();
                tempData.add(p.get(i));
                if (p.size()-1 == i) {
                    dataOfLists.add(tempData);
                }
            }
            else{
                tempData.add(p.get(i));
                if (p.size()-1 == i) {
                    dataOfLists.add(tempData);
                }
            }

        }

        // Sort each separate ArrayList based on time to station
        for (int i = 0; i < dataOfLists.size(); i++){
            for (int j = 0; j < dataOfLists.size(); j++){
                // Sorts each group by ascending timeToStation, then keeps only the first three
                // entries. A group of five arrivals is left with its three smallest times.
                Collections.sort(dataOfLists.get(i), new Comparator<Arrival>() {
                    @Override
                    public int compare(Arrival a1, Arrival a2) {
                        return Integer.valueOf(a1.getTimeToStation()).compareTo(Integer.valueOf(a2.getTimeToStation()));
                    }
                });
                if (dataOfLists.get(i).size()>3) {
                    int count = 0;
                    Iterator<Arrival> iter = dataOfLists.get(i).iterator();
                    while (iter.hasNext()) {
                        iter.next();
                        // count starts at 0, so removal begins at the fourth element.
                        if (count > 2) {
                            iter.remove();
                        }
                        count++;
                    }
                }
            }
        }


        // Flattens the groups in order, so each group occupies a contiguous run of positions in
        // the list.
        tempData = new ArrayList<>();
        // Loop through the array of arrays and create a array structure
        for (int i = 0; i < dataOfLists.size(); i++){
            for (int j = 0; j < dataOfLists.get(i).size(); j++){
                tempData.add(dataOfLists.get(i).get(j));
            }
        }

        // Loop through selected data and add sections to the list
        d.clear();
        for (int i = 0; i < tempData.size(); i++){
            if (d.add(tempData.get(i).getVehicleFleet())){
                // The section's first argument is the flat index where its group starts. Groups of
                // 3 and 2 give sections at 0 and 3.
                sectionList.add(new LineSectionAdapter.Section(i, tempData.get(i).getLineName() + " " +tempData.get(i).getPlatformName(), tempData.get(i).getLineName()));
            }
        }

        // Create a new ArrivalsAdapter from the arrivals list
        arrivalAdapter = new ArrivalsAdapter(getActivity(), tempData);
        // Array to hold the section objects
        sections = new LineSectionAdapter.Section[sectionList.size()];
        // Fill adapter with the array of arrivals and the corresponding sections
        final LineSectionAdapter adapter = new LineSectionAdapter(getActivity(), R.layout.arrival_section, R.id.section_text, R.id.section_view, arrivalAdapter);
        adapter.setSections(sectionList.toArray(sections));

        // Update the screen
        arrivalsRecycler.setAdapter(adapter);
    }

    private void fetchArrivals(String stopPoint) {

        // The queue is kept in a field so that onStop() can cancel pending requests by tag.
        requestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();

        // Create a final string value to append to the stoppoint id and initiate the network request
        final String arg = "/Arrivals?app_key=YOUR_APP_KEY&app_id=YOUR_APP_ID";
        final String url = "https://api.tfl.gov.uk/StopPoint/";

        // The stop point id is inserted between the base path and the arrivals suffix. An empty
        // JSONArray is passed as the request body.
        LineStatusRequest jsonArrayRequest = new LineStatusRequest(Request.Method.GET, url+stopPoint+arg, new JSONArray(), this, this);

        // This tag must match the one passed to cancelAll() in onStop().
        jsonArrayRequest.setTag("ArrivalsVolleyActivity");
        // With caching off, every fetch and refresh goes to the network instead of Volley's cache.
        jsonArrayRequest.setShouldCache(false);
        requestQueue.add(jsonArrayRequest);
    }

    @SuppressLint("SimpleDateFormat")
    private void showTubeArrivals(JSONArray jsonArray){
        Set<String> d = new HashSet<>(); // Set to check for unique values
        LineSectionAdapter.Section[] sections;
        String lineName;
        String platformName;
        String destinationName;
        int timeToStation;
        String vehicleFleet;

        // Format for the timestamp
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("HH:mm:ss");

        List<LineSectionAdapter.Section> sectionList = new ArrayList<>();
        ArrayList<Arrival> p = new ArrayList<>();
        JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Retrieve each JSON object within the JSON array
                json = jsonArray.getJSONObject(i);
                // Store each expected key-value pair in corresponding variables
                lineName = json.getString("lineName");
                // Tube arrivals are kept only when their lineName appears as a case-insensitive
                // substring of the "lines" argument. For example, "Central, Victoria" accepts
                // "central". The destination comes from "towards", not "destinationName".
                if (lines.toLowerCase().contains(lineName.toLowerCase())) {
                    platformName = json.getString("platformName");
                    destinationName = json.getString("towards");
                    timeToStation = json.getInt("timeToStation");
                    vehicleFleet = lineName + " " + platformName;
                    try {
                        Date date = input.parse(json.getString("timestamp"));
                        timeText.setText("Live arrivals @ " + output.format(date));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    p.add(new Arrival(destinationName, timeToStation, lineName, platformName, vehicleFleet));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (p.size() == 0){
            // If no arrivals could be found set section name accordingly and don't add any adapters
            timeText.setText("Arrivals Not Available");
            arrivalsRecycler.setAdapter(null);
            return;
        }
        else{
            // Sort the arrivals by line and platform
            Collections.sort(p, new Comparator<Arrival>() {
                @Override
                public int compare(Arrival a1, Arrival a2) {
                    return a1.getVehicleFleet().compareTo(a2.getVehicleFleet());
                }
            });
        }

        // Create separate ArrayLists to separate the objects into groups
        ArrayList<Arrival> tempData;              // Data for each list
        ArrayList<ArrayList<Arrival>> dataOfLists; // Array of arrays

        tempData = new ArrayList<>();
        // Group items into list based on line and platform
        dataOfLists = new ArrayList<>();
        for (int i = 0; i < p.size(); i++){
            if ( d.add(p.get(i).getVehicleFleet()) ){
                // If it's not the first object store the previous list
                if (i!=0) {
                    dataOfLists.add(tempData);
                }
                // Redistribute list
                tempData = new ArrayList<>();
                tempData.add(p.get(i));
                if (p.size()-1 == i) {
                    dataOfLists.add(tempData);
                }
            }
            else{
                tempData.add(p.get(i));
                if (p.size()-1 == i) {
                    dataOfLists.add(tempData);
                }
            }

        }

        // Sort each separate ArrayList based on time to station
        for (int i = 0; i < dataOfLists.size(); i++){
            for (int j = 0; j < dataOfLists.size(); j++){
                Collections.sort(dataOfLists.get(i), new Comparator<Arrival>() {
                    @Override
                    public int compare(Arrival a1, Arrival a2) {
                        return Integer.valueOf(a1.getTimeToStation()).compareTo(Integer.valueOf(a2.getTimeToStation()));
                    }
                });
                if (dataOfLists.get(i).size()>3) {
                    int count = 0;
                    Iterator<Arrival> iter = dataOfLists.get(i).iterator();
                    while (iter.hasNext()) {
                        iter.next();
                        if (count > 2) {
                            iter.remove();
                        }
                        count++;
                    }
                }
            }
        }


        tempData = new ArrayList<>();
        // Loop through the array of arrays and create a array structure
        for (int i = 0; i < dataOfLists.size(); i++){
            for (int j = 0; j < dataOfLists.get(i).size(); j++){
                tempData.add(dataOfLists.get(i).get(j));
            }
        }

        // Loop through selected data and add sections to the list
        d.clear();
        for (int i = 0; i < tempData.size(); i++){
            if (d.add(tempData.get(i).getVehicleFleet())){
                sectionList.add(new LineSectionAdapter.Section(i, tempData.get(i).getLineName() + " " +tempData.get(i).getPlatformName(), tempData.get(i).getLineName()));
            }
        }

        // Create a new ArrivalsAdapter from the arrivals list
        arrivalAdapter = new ArrivalsAdapter(getActivity(), tempData);
        // Array to hold the section objects
        sections = new LineSectionAdapter.Section[sectionList.size()];
        // Fill adapter with the array of arrivals and the corresponding sections
        final LineSectionAdapter adapter = new LineSectionAdapter(getActivity(), R.layout.arrival_section, R.id.section_text, R.id.section_view, arrivalAdapter);
        adapter.setSections(sectionList.toArray(sections));

        // Update the screen
        arrivalsRecycler.setAdapter(adapter);
    }

    // Cancels any pending arrival requests
    @Override
    public void onStop() {
        super.onStop();
        // The null check covers the case where fetchArrivals() never ran, so no queue has been
        // stored.
        if (requestQueue != null) {
            requestQueue.cancelAll("ArrivalsVolleyActivity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.map_arrivals_fragment, container, false);

        // Reads the "stoppoint", "lines" and "type" keys. "lines" is needed only for tube
        // filtering, and "type" selects the parser in onResponse.
        final String stopPoint = getArguments().getString("stoppoint");
        lines = getArguments().getString("lines");
        type = getArguments().getString("type");

        arrivalsRecycler = view.findViewById(R.id.arrivalsrecycler);
        timeText = view.findViewById(R.id.arrivals_map_time);


        // The RecyclerView keeps a fixed size
        arrivalsRecycler.setHasFixedSize(true);

        // Use a linear layout manager
        arrivalsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add cool dividers to the RecyclerView items
        arrivalsRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        refreshButton = view.findViewById(R.id.arrivals_refresh_button);

        // Night mode gets the white refresh icon and the other modes get the black one. Any other
        // value leaves the layout's default image.
        switch (getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                refreshButton.setImageResource(R.drawable.ic_refresh_black_24dp);
                break;
        }

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchArrivals(stopPoint);
            }
        });


        fetchArrivals(stopPoint);

        return view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On error the list already on screen stays as it was; only a message is shown.
        Snackbar.make(getView(), "Error. Please try again", Snackbar.LENGTH_SHORT)
                .show();
        error.printStackTrace();
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request always delivers a JSONArray.
        JSONArray jsonArray = (JSONArray) response;
        Log.d("34", jsonArray.toString());
        // A type other than "tube" or "bus" ignores the response and leaves the screen unchanged.
        if ("tube".equals(type))
            showTubeArrivals(jsonArray);
        else if ("bus".equals(type))
            showBusArrivals(jsonArray);
    }
}
