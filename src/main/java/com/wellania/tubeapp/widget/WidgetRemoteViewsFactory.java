/*
 * Supplies the widget list's rows from WidgetProvider.rowTexts, one "Name - Severity" string per
 * row. The name before " - " picks a colour that backs both the name text and the whole row. A row
 * containing "Error" is drawn plain.
 */
package com.wellania.tubeapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.wellania.tubeapp.R;

import java.util.ArrayList;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {


    private Context context = null;

    ArrayList<String> rows;

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Takes the provider's list by reference; because a refresh replaces that list,
        // onDataSetChanged fetches it again.
        rows = WidgetProvider.rowTexts;


    }

    /**
     * Matches the line name case-insensitively; any name not listed gets the default colour.
     */
    private int colorForLine(String lineName){

        switch (lineName.toLowerCase()) {

            case "bakerloo" :
                return Color.argb(255,164,90,42);
            case "central" :
                return Color.argb(255,218,41,28);
            case "circle" :
                return Color.argb(255,255,205,0);
            case "district" :
                return Color.argb(255,0,122,51);
            case "hammersmith & city" :
                return Color.argb(255,232,156,174);
            case "jubilee" :
                return Color.argb(255,124,135,142);
            case "metropolitan" :
                return Color.argb(255,132,11,85);
            case "northern" :
                return Color.argb(255,0,0,0);
            case "piccadilly" :
                return Color.argb(255,16,6,159);
            case "victoria" :
                return Color.argb(255,0,163,224);
            case "waterloo & city" :
                return Color.argb(255,110,206,178);
            case "dlr" :
                return Color.argb(255,0,178,169);
            case "tram" :
                return Color.argb(255,120,190,32);
            case "tfl rail" :
                return Color.argb(255,16,6,159);
            case "overground" :
                return Color.argb(255,232,119,34);
            default:
                return Color.argb(255,193,193,193);
        }

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Runs after the provider's notifyAppWidgetViewDataChanged; reading the field again here
        // picks up the list made by the latest refresh.
        rows = WidgetProvider.rowTexts;

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {

        // Null until a refresh has run in this process; the list then counts as empty.
        if (rows!=null)
        return rows.size();
        else
            return 0;

    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Construct a remote views item based on the app widget item XML file,
        // and set the text based on the position.

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widgetrowlayout);

        CharSequence spannableText;

        // The name is the text before " - ". Example: "Central - Minor Delays" gives "Central",
        // which picks the colour for both the span over the first seven characters and the row
        // background.
        if (!rows.get(position).contains("Error")) {

            spannableText = new SpannableString(rows.get(position));
            ((SpannableString) spannableText).setSpan(
                    new BackgroundColorSpan(colorForLine(rows.get(position).substring(0, rows.get(position).indexOf(" - ")))), 0, rows.get(position).indexOf(" - "), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            rv.setInt(R.id.tester, "setBackgroundColor", colorForLine(rows.get(position).substring(0, rows.get(position).indexOf(" - "))));

        } else {
            spannableText = rows.get(position);
            // A recycled row may still carry a line colour.
            rv.setInt(R.id.tester, "setBackgroundColor", Color.TRANSPARENT);
        }

        rv.setTextViewText(R.id.tester,spannableText);


        Bundle extras = new Bundle();
        // The position goes into a fill-in intent that is merged into the provider's template
        // intent, which opens MainActivity.
        extras.putInt("com.example.android.stackwidget.EXTRA_ITEM", position);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.tester, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions and are reported as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
