/*
 * Backs a station autocomplete list from a cursor that must hold "commonName" and "lines" columns.
 * newView inflates a row, and bindView fills it with the station name, a divider, a mode icon and
 * one coloured square per line named in "lines", each colour taken from lineColor. convertToString
 * supplies the text put into the field when a suggestion is picked. The squares are sized through
 * dpToPx, which uses the stored context.
 */
package com.wellania.tubeapp.tubemap;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.wellania.tubeapp.R;

public class StationAutoCompleteAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    /**
     * Kept so dpToPx can read display metrics outside bindView.
     */
    private Context context;

    public StationAutoCompleteAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Maps a lowercase line id to an opaque colour, with grey for unknown ids. "walking" gives -1,
     * the same int as opaque white, so bindView paints it white. "national" gives -3, which
     * bindView treats as a marker for the rail icon.
     */
    private int lineColor(String lineId){
        switch (lineId) {
            case ("bakerloo"): // Brown
                return Color.argb(255, 164, 90, 42);
            case ("central"): // Red
                return Color.argb(255, 218, 41, 28);
            case ("circle"):  // Yellow
                return Color.argb(255, 255, 205, 0);
            case ("district"): // Green
                return Color.argb(255, 0, 122, 51);
            case ("dlr"): // Aqua
                return Color.argb(255, 0, 178, 169);
            case ("hammersmith-city"): // Pink
                return Color.argb(255, 232, 156, 174);
            case ("jubilee"): // Grey
                return Color.argb(255, 124, 135, 142);
            case ("metropolitan"): // Purple
                return Color.argb(255, 132, 11, 85);
            case ("northern"): // Black
                return Color.argb(255, 0, 0, 0);
            case ("piccadilly"): //Blue
                return Color.argb(255, 16, 6, 159);
            case ("victoria"): // Light Blue
                return Color.argb(255, 0, 163, 224);
            case ("waterloo-city"): // Turquoise
                return Color.argb(255, 110, 206, 178);
            case ("overground"): // Orange
                return Color.argb(255, 232, 119, 34);
            case ("tram"): // Light Green
                return Color.argb(255, 120, 190, 32);
            case("walking"):
                return -1;
            case("national"):
                return -3;
            case("tfl"):
                return Color.argb(255, 16, 6, 159);
            default:
                return Color.argb(255, 193, 193, 193);
        }
    }


    // Converts a dp value to pixels using the horizontal screen density
    public int dpToPx(final int dp) {
        // Uses the physical horizontal dpi over the 160 baseline: at xdpi 320, density is 2.0, so
        // dpToPx(15) returns 30.
        float density = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView textView = view.findViewById(R.id.auto_station_name);
        textView.setText(cursor.getString(cursor.getColumnIndex("commonName")));
        View divider = view.findViewById(R.id.station_obj_divider);
        // The first suggestion has no row above it, so its divider is hidden.
        if (cursor.getPosition() == 0){
            divider.setVisibility(View.GONE);
        }
        else{
            divider.setVisibility(View.VISIBLE);
        }
        String lines = cursor.getString(cursor.getColumnIndex("lines"));
        ImageView stationIcon = view.findViewById(R.id.station_obj_type);
        // A mode icon is picked only when "lines" holds one entry, checking overground, then dlr,
        // then tram; any comma-separated list falls through to the underground icon.
        if (!lines.contains(",") && lines.toLowerCase().contains("overground")){
            stationIcon.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.overground, null));
        }
        else if (!lines.contains(",") && lines.toLowerCase().contains("dlr")){
            stationIcon.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.dlr, null));
        }
        else if (!lines.contains(",") && lines.toLowerCase().contains("tram")){
            stationIcon.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tram, null));
        }
        else{
            stationIcon.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.underground, null));
        }
        LinearLayout layout = view.findViewById(R.id.station_obj_linear);
        String[] stationLines;
        // A value with no comma is wrapped in a one-element array, so the loop below handles both
        // cases the same way.
        if (lines.contains(",")){
            stationLines = lines.split(",");
        }
        else{
            stationLines = new String[1];
            stationLines[0] = lines;
        }
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Rows are reused by the adapter, so old squares must be cleared or each rebind would
        // append more.
        layout.removeAllViews();
        for (int i = 0; i < stationLines.length; i++) {
            ImageView imageView = new ImageView(context);
            String lineName = stationLines[i].toLowerCase().trim();
            // Converts a name such as "Hammersmith & City" into "hammersmith-city" so it matches
            // the lineColor key.
            if (lineName.contains(" & ")) {
                lineName = lineName.replace(" & ", "-");
            }
            int color = lineColor(lineName);
            // The -3 marker gets a rail drawable picked by night mode instead of a flat colour;
            // every other value, including grey for unknown lines, becomes a background colour.
            if (color == -3) {
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        imageView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.nationalrailwhite, null));
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        imageView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.nationalrailblack, null));
                        break;
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else
                imageView.setBackgroundColor(color);
            // Each square is 15dp across with an 8dp right margin separating it from the next.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(15), dpToPx(15));
            lp.setMargins(0, 0, dpToPx(8), 0);
            imageView.setLayoutParams(lp);
            layout.addView(imageView);
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Unlike getColumnIndex in bindView, this throws if "commonName" is missing rather than
        // returning -1.
        int columnIndexName = cursor.getColumnIndexOrThrow("commonName");
        String station = cursor.getString(columnIndexName);
        return station;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Inflated without attaching to the parent, since the list view attaches the returned row
        // itself.
        final View view = inflater.inflate(R.layout.customautocompletelayout, parent, false);

        return view;
    }


}
