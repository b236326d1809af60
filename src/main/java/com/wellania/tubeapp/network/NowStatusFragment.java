/*
 * Shows the current status of each line as an expandable list, with one group per line for its
 * severity and one child for its reason. onStart and each swipe-to-refresh call fetchStatus, which
 * queues a tagged, uncached GET on the shared Volley queue with this fragment as both listeners. A
 * reply with seven or more entries goes through parseLines, which sorts the lines by name and
 * installs a new TubeLineAdapter. A shorter reply or an error installs fifteen placeholder rows
 * instead. refreshData lets the parent pager redraw the rows after favourites change, and onStop
 * cancels any pending request with this page's tag.
 */
package com.wellania.tubeapp.network;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellania.tubeapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowStatusFragment extends Fragment implements Response.Listener, Response.ErrorListener, TubeStatusFragment.RefreshListener {
    ExpandableListAdapter adapter;
    ExpandableListView listView;
    private RequestQueue queue;
    /**
     * Fixed fallback names, used only by showPlaceholders and filled in onCreateView.
     */
    ArrayList<String> lineNames = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;


    /**
     * Each entry contributes its name and the first element of its lineStatuses. If an entry lacks
     * either, or its lineStatuses array is empty, getJSONObject or getJSONArray throws
     * JSONException. That entry is then skipped and the rest are still read.
     */
    private void parseLines(JSONArray response) {
        // The spinner is stopped first, so it also stops when the reply is null and no list is
        // built.
        refreshLayout.setRefreshing(false);
        ArrayList<String> severities = new ArrayList<>();
        ArrayList<String> reasons = new ArrayList<>();
        // Case-insensitive keys put the rows in alphabetical order regardless of capitals. "DLR"
        // lands after "District" because "dl" follows "di", whereas plain String order would put
        // it first, since upper-case L sorts before lower-case i. A repeated key replaces the
        // earlier entry.
        TreeMap sortedLineStatus = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject jsonObject = response.getJSONObject(i);
                    JSONArray lineStatuses = jsonObject.getJSONArray("lineStatuses");
                    JSONObject firstStatus = lineStatuses.getJSONObject(0);
                    String statustext = firstStatus.get("statusSeverityDescription").toString();

                    String name = jsonObject.get("name").toString();
                    // Every name containing "overground" in any case, such as "London Overground",
                    // is folded into the one key "Overground". Only the last such entry survives
                    // the put below, and the result matches the name that the placeholders and the
                    // adapter's colour table use.
                    if (name.toLowerCase().contains("overground")) {
                        name = "Overground";
                    }

                    // Used when the first status carries no reason field.
                    String reason = "Good Service";
                    if (jsonObject.getJSONArray("lineStatuses").getJSONObject(0).has("reason")) {
                        reason = jsonObject.getJSONArray("lineStatuses").getJSONObject(0).get("reason").toString();
                    }

                    // Names of two characters or fewer are left out of the list.
                    if (name.length() > 2) {
                        sortedLineStatus.put(name, new LineStatus(name, statustext, reason));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Set s = sortedLineStatus.entrySet();
            Iterator it = s.iterator();

            // Values come out in sorted-name order, and the adapter pairs them by index with the
            // names that the reply carried.
            ArrayList<String> names = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                LineStatus value = (LineStatus) entry.getValue();
                names.add(key);
                severities.add(value.severity);
                reasons.add(value.reason);
            }
            // The adapter indexes all three lists by group position, so they must stay equal in
            // length and in step; each loop pass above adds one item to each.
            adapter = new TubeLineAdapter(getActivity(), reasons, names, severities);
            listView.setAdapter(adapter);
        }
    }

    class LineStatus {
        String severity;
        String reason;

        LineStatus(String name, String severity, String reason) {
            this.severity = severity;
            this.reason = reason;
        }
    }

    private void fetchStatus() {
        // The spinner stays on until onResponse, parseLines or onErrorResponse turns it off.
        refreshLayout.setRefreshing(true);
        //Instantiate the RequestQueue.
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();

        String url = "https://api.tfl.gov.uk/Line/Mode/overground%2Ctube%2Cdlr%2Ctram%2Ctflrail/Status?detail=false&app_key=YOUR_APP_KEY&app_id=YOUR_APP_ID";
        JSONArray jsonRequest = new JSONArray();
        Request<JSONArray> request = new LineStatusRequest(Request.Method.GET, url, jsonRequest, this, this);
        // onStop() cancels every request with this tag.
        request.setTag("TubeNowActivity");
        // Disable cache for this request, so that always fresh data is retrieved.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Pairs the fifteen fixed names with fifteen "Unavailable" severities and reasons, so every
     * group index has a value in all three lists.
     */
    private void showPlaceholders() {
        ArrayList<String> severities = new ArrayList<>();
        ArrayList<String> reasons = new ArrayList<>();
        for(int i = 0; i < 15; i++) {
            severities.add("Unavailable");
            reasons.add("Unavailable");
        }
        adapter = new TubeLineAdapter(getActivity(), reasons, lineNames, severities);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching here means each time the fragment becomes visible again, a fresh request is
        // made.
        fetchStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentView = inflater.inflate(R.layout.tubestatus_listlayout, container, false);
        listView = (ExpandableListView) myFragmentView.findViewById(R.id.expandableListView);
        refreshLayout = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchStatus();
            }
        });
        // The fragment object and this list outlive a destroyed view, so onCreateView can run
        // again on the same instance. The size check adds the fifteen names only once instead of
        // appending duplicates.
        if(lineNames.size() < 4) {
            lineNames.add("Bakerloo");
            lineNames.add("Central");
            lineNames.add("Circle");
            lineNames.add("District");
            lineNames.add("DLR");
            lineNames.add("Hammersmith & City");
            lineNames.add("Jubilee");
            lineNames.add("Metropolitan");
            lineNames.add("Northern");
            lineNames.add("Overground");
            lineNames.add("Piccadilly");
            lineNames.add("TfL Rail");
            lineNames.add("Tram");
            lineNames.add("Victoria");
            lineNames.add("Waterloo & City");
        }
        return myFragmentView;
    }

    /**
     * Called from the parent pager's getItemPosition. It redraws the current rows so the stars
     * reread the stored favourites. The flag is unused, and nothing happens before onCreateView
     * has set listView.
     */
    public void refreshData(boolean rebuild){
        if(listView != null)
            ((TubeLineAdapter)listView.getExpandableListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // queue stays null until fetchStatus has run.
        if (queue != null) {
            queue.cancelAll("TubeNowActivity");
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        Log.d("errr", "err");
        showPlaceholders();
    }

    @Override
    public void onResponse(Object response) {
        JSONArray jsonArray = (JSONArray) response;
        // A reply with fewer than seven entries is treated like a failure and shows placeholders
        // rather than a short list.
        if (jsonArray.length() < 7) {
            refreshLayout.setRefreshing(false);
            showPlaceholders();
        } else {
            parseLines(jsonArray);
        }
    }
}
