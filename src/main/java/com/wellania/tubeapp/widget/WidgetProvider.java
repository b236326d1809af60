/*
 * Keeps home-screen widgets listing the live status of the user's favourite transport lines. A
 * refresh, started by onUpdate or by onReceive, reads the saved favourites, builds and stores each
 * widget's views and sends a Volley request. The answer comes back to onResponse or
 * onErrorResponse, which fill the static rowTexts list and push the stored views.
 * WidgetRemoteViewsFactory reads rowTexts to draw the rows. The loading flag is set when a refresh
 * starts and cleared when a response or error is handled, which stops overlapping triggers from
 * starting a second refresh.
 */
package com.wellania.tubeapp.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellania.tubeapp.MainActivity;
import com.wellania.tubeapp.R;
import com.wellania.tubeapp.network.LineStatusRequest;
import com.wellania.tubeapp.network.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetProvider extends AppWidgetProvider  implements Response.Listener, Response.ErrorListener{


    private Context context;
    int[] appWidgetIds;
    /**
     * Shared with WidgetRemoteViewsFactory, which reads it when built and on each data change; a
     * refresh swaps in a new list, so the factory only sees new rows once it reads the field
     * again.
     */
    public static  ArrayList<String> rowTexts;
    /** Each widget's own views, by widget id, so each keeps its own adapter intent. */
    SparseArray<RemoteViews> widgetViews = new SparseArray<>();
    ArrayList<String> statusRows;
    ArrayList<String> favLines;
    ArrayList<String >favStations;

    private RequestQueue requestQueue;

    /**
     * True from the start of refreshWidgets until parseStatuses or showError runs; while it is
     * set, onUpdate and onReceive skip refreshing.
     */
    boolean loading = false;

    /**
     * Queues one uncached GET for every line's status across the listed modes; the tag lets
     * onDeleted cancel it, and this provider gets both the success and the error callback.
     */
    private void loadStatuses(){
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();

        LineStatusRequest lineStatusRequest = new LineStatusRequest(Request.Method.GET,
                "https://api.tfl.gov.uk/Line/Mode/overground%2Ctube%2Cdlr%2Ctram%2Ctflrail/Status?detail=false&app_key=YOUR_APP_KEY&app_id=YOUR_APP_ID",
                new JSONArray(), this, this);
        lineStatusRequest.setTag("WidgetActivity");
        lineStatusRequest.setShouldCache(false);
        requestQueue.add(lineStatusRequest);
    }


    class LineStatus {
        String name;
        String severity;
        String reason;

        LineStatus(String line, String status, String reason) {
            this.name = line;
            this.severity = status;
            this.reason = reason;
        }


    }



    /**
     * Runs once per widget id: it re-reads favourite lines and stations from the default
     * preferences, clears the shared rows, requests statuses when favourite lines exist and builds
     * that widget's views. With several widgets, one request is sent per widget, and every
     * response lands in the same rows list.
     */
    private void refreshWidgets(Context context, int[] appWidgetIds){

        loading = true;

        for (int i =0; i < appWidgetIds.length; i++ ) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> selectedLinesStatus = sharedPref.getStringSet("favetubelines", null);
            if (selectedLinesStatus != null) {
                favLines = new ArrayList<>();
                favLines.addAll(selectedLinesStatus);
            }

            Set<String> selectedStationsStatus = sharedPref.getStringSet("favestations", null);
            if (selectedStationsStatus != null) {
                favStations = new ArrayList<>();
                favStations.addAll(selectedStationsStatus);
            }


            this.context = context;
            this.appWidgetIds = appWidgetIds;

            // Cleared before the request so rows from the last refresh don't mix with new ones;
            // rows refill only when a response arrives.
            statusRows.clear();
            rowTexts.clear();

            if (selectedLinesStatus != null ) {
                loadStatuses();
            }
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);



            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Sets the data to the intent's own URI form, which includes the widget id extra, so
            // the intents for different widgets don't compare equal and each list gets its own
            // factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            String currentTime = dateFormat.format(date);
            views.setTextViewText(R.id.widgetupdated, "Updated: " + currentTime);

            views.setRemoteAdapter( R.id.widgetlistview, intent);

            Intent refreshIntent = new Intent(context, WidgetProvider.class);
            refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE );
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // The refresh button broadcasts ACTION_APPWIDGET_UPDATE with extras, which onReceive
            // turns into a refresh of every widget of this provider.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widgetrefresh, pendingIntent);

            Intent mainIntent = new Intent(context, MainActivity.class);
            PendingIntent mainActivityIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Rows add only a fill-in intent, merged into this template, so tapping any row opens
            // MainActivity.
            views.setPendingIntentTemplate(R.id.widgetlistview, mainActivityIntent);
            // Stored so the Volley callbacks, which receive no views, can push them once the rows
            // are ready.
            widgetViews.put(appWidgetIds[i], views);

            // Without favourite lines no request is made, so the widget is updated here directly
            if (selectedLinesStatus == null)
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds[i], views);
    }
    }

    /**
     * Each line's first lineStatuses entry gives its severity and its reason, and the reason
     * defaults to "Good Service". Names key a case-insensitive TreeMap, so the rows come out in
     * alphabetical order. Any name containing "overground" becomes "Overground", so several such
     * lines collapse into one entry and the last one read wins.
     */
    private void parseStatuses(JSONArray response){

        String lineName;
        String lineStatus;
        String lineReason;

        ArrayList<String> severities = new ArrayList<>();
        ArrayList<String> reasons = new ArrayList<>();


        TreeMap<String, LineStatus> statusMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    if(response!=null){


            for (int i = 0; i < response.length(); i++) {
                try {
                JSONObject lineObject = response.getJSONObject(i);

                lineStatus = lineObject.getJSONArray("lineStatuses").getJSONObject(0).get("statusSeverityDescription").toString();
                lineName = lineObject.get("name").toString();
                if (lineName.toLowerCase().contains("overground"))
                    lineName = "Overground";

                String reason = "Good Service";
                if (lineObject.getJSONArray("lineStatuses").getJSONObject(0).has("reason")) {
                    reason = lineObject.getJSONArray("lineStatuses").getJSONObject(0).get("reason").toString();
                }


                // Names of two characters or fewer are dropped.
                if (lineName.length() > 2) {
                    statusMap.put(lineName, new LineStatus(lineName, lineStatus, reason));

                }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        ArrayList<String> myNames = new ArrayList<>();

        Set<Map.Entry<String,LineStatus>> entries = statusMap.entrySet();

        for (Map.Entry<String,LineStatus> entry : entries ) {
            final String key = entry.getKey();
            LineStatus status = entry.getValue();
            String name = status.name;

            // String equality is case-sensitive, so a favourite matches only if it is stored with
            // the same casing as the name after the rename above.
            if (favLines.contains(name)){

                severities.add(status.severity);
                reasons.add(status.reason);
                myNames.add(status.name);

                // Each widget sends its own request, so the same statuses can come back more than
                // once; this check keeps a single row for each text. Example: two widgets and the
                // favourite "Central" at "Minor Delays" give one row, "Central - Minor Delays".
                if (!rowTexts.contains(status.name + " - " + status.severity))
                    rowTexts.add(status.name + " - " + status.severity);
            }


        }



        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        String currentTime = dateFormat.format(date);

          // Pushes each widget's stored views, then makes the list re-query the factory.
          for (int id : appWidgetIds)
              AppWidgetManager.getInstance(context).updateAppWidget(id, widgetViews.get(id));
          AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetlistview);

        // Clearing the flag lets the next update or tap start a new refresh.
        loading = false;

    }

    }

    private void showError(){

        // Appended once after any rows already present, though each widget's request can fail.
        // The factory recognises it by "Error" and draws it uncoloured.
        if (!rowTexts.contains("Error. Check connection"))
            rowTexts.add("Error. Check connection");

        for (int id : appWidgetIds)
            AppWidgetManager.getInstance(context).updateAppWidget(id, widgetViews.get(id));
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetlistview);

        loading = false;

    }



    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        // Null when this instance has queued no request; cancelling by the tag drops a pending
        // status request so its callbacks don't run.
        if (requestQueue != null)
            requestQueue.cancelAll("WidgetActivity");

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        showError();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // Any intent with extras, but a widget's removal, triggers a refresh of all of this
        // provider's widgets, not only the ids in the intent.
        if (intent.getExtras()!=null && !AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())){
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), WidgetProvider.class.getName()));

            // super.onReceive below can call onUpdate on this same instance; the flag set by this
            // refresh makes that call skip a second refresh.
            if (!loading) {
                statusRows = new ArrayList<>();
                rowTexts = new ArrayList<>();
                refreshWidgets(context, ids);
            }

        }
        super.onReceive(context, intent);

    }

    @Override
    public void onResponse(Object response) {

        JSONArray serverResponse = (JSONArray) response;

        // An empty array is shown as the connection error rather than as an empty list.
        if (serverResponse.length() < 1){

            showError();

        }else
            parseStatuses(serverResponse);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        this.context = context;

        if (!loading) {
            statusRows = new ArrayList<>();
            rowTexts = new ArrayList<>();
            refreshWidgets(context, appWidgetIds);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
