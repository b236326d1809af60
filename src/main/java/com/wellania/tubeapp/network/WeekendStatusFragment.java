/*
 * Shows the weekend status of each line with the same layout and adapter as the current-status
 * page, but reads it from an XML feed. onStart and swipe-to-refresh call fetchStatus, which queues
 * an uncached string request on the shared Volley queue. The reply goes through parseXml, which
 * walks the XML with a pull parser. It keys each line's status and message by name in a
 * case-insensitive sorted map, then installs a new TubeLineAdapter. A network error shows fifteen
 * placeholder rows instead. refreshData redraws rows after favourites change, and onStop cancels
 * this page's tagged request.
 */
package com.wellania.tubeapp.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellania.tubeapp.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeekendStatusFragment extends Fragment implements Response.Listener, Response.ErrorListener, TubeStatusFragment.RefreshListener {
    BaseExpandableListAdapter adapter;
    ExpandableListView listView;
    private RequestQueue queue;
    ArrayList<String> lineNames = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;

    /**
     * Builds one row per distinct Name value. A parse failure partway through is only logged, and
     * the lines gathered up to that point are still shown. A bad reply can therefore give a short
     * or empty list rather than placeholders.
     */
    private void parseXml(String xml) throws UnsupportedEncodingException {
        // The reply text is encoded as UTF-8 bytes, and the parser is told the same encoding
        // below.
        InputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        refreshLayout.setRefreshing(false);
        ArrayList<String> statuses = new ArrayList<>();
        ArrayList<String> severities = new ArrayList<>();
        ArrayList<String> reasons = new ArrayList<>();
        // Sorted case-insensitively so rows come out in alphabetical order, as on the
        // current-status page.
        TreeMap sortedLineStatus = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(input, "utf-8");

            int eventType = xpp.getEventType();
            // These carry over from one start tag to the next and are not cleared when a new Name
            // is read.
            String name = "";
            String status = "";
            String reason = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Name".equals(xpp.getName())) {
                        name = xpp.nextText();
                        // Any name containing "smith" becomes "Hammersmith & City", the spelling
                        // the adapter's colour table and the placeholders use.
                        if (name.contains("smith")) {
                            name = "Hammersmith & City";
                        }
                    }
                    if ("Status".equals(xpp.getName())) {
                        // Steps one event past the Status start tag, then nextText reads the text
                        // of the start tag reached there. Message is read the same way.
                        xpp.next();
                        status = xpp.nextText();
                    }
                    if ("Message".equals(xpp.getName())) {
                        xpp.next();
                        reason = xpp.nextText();
                        // An empty message is shown as "Good Service".
                        if (reason.isEmpty())
                            reason = "Good Service";
                    }

                    // This put runs after every start tag, not only at the end of a line. Each
                    // line's entry is overwritten as its Status and Message are read, and ends
                    // with the last values seen while its name was current. Until then it briefly
                    // holds the previous line's values. Names of two characters or fewer are
                    // skipped.
                    if (name.length() > 2) {
                        sortedLineStatus.put(name, new LineStatus(name, status, reason));
                    }

                }

                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Set s = sortedLineStatus.entrySet();
        Iterator it = s.iterator();

        // Each status is shown under the name that the feed gave it.
        ArrayList<String> names = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            LineStatus value = (LineStatus) entry.getValue();
            names.add(key);
            severities.add(value.severity);
            reasons.add(value.reason);
        }
        // The three lists are filled in the same loop pass, so they stay equal in length and in
        // step by index.
        adapter = new TubeLineAdapter(getActivity(), reasons, names, severities);
        listView.setAdapter(adapter);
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

        // The spinner stays on until parseXml or onErrorResponse turns it off.
        refreshLayout.setRefreshing(true);
        //Instantiate the RequestQueue.
        queue = VolleySingleton.getInstance(getActivity()).getRequestQueue();

        String url = "https://tfl.gov.uk/tfl/syndication/feeds/TubeThisWeekend_v1.xml?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY";
        // The response arrives as a String, which onResponse hands to parseXml.
        Request<String> request = new XmlStatusRequest(Request.Method.GET, url, this, this);
        // onStop() cancels every request with this tag.
        request.setTag("MainVolleyActivity");
        // Disable cache for this request, so that always fresh data is retrieved.
        request.setShouldCache(false);
        queue.add(request);


    }

    private void showPlaceholders() {
        ArrayList<String> severities = new ArrayList<>();
        ArrayList<String> reasons = new ArrayList<>();
        // Fifteen values to match the fifteen names in lineNames, one per group index.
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
        // Keeps the names from being added again when the view is recreated on the same fragment
        // instance.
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
     * Called through the parent pager's getItemPosition. The flag is unused, and nothing happens
     * before the view exists.
     */
    public void refreshData(boolean rebuild){
        if(listView != null)
            ((TubeLineAdapter)listView.getExpandableListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // queue is null until fetchStatus has run. This page uses its own tag, so stopping it
        // leaves the current-status page's request alone.
        if (queue != null) {
            queue.cancelAll("MainVolleyActivity");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        error.printStackTrace();
        showPlaceholders();
    }

    @Override
    public void onResponse(Object response) {
        try {
            // parseXml stops the spinner itself. Java always supports UTF-8, so the catch is not
            // expected to run.
            parseXml(response.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
