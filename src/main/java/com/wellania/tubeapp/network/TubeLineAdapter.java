/*
 * Binds three parallel lists (line names, severities and reasons) to an expandable list. Each
 * index is one group showing the line's colour, name, severity and a favourite star, with one
 * child showing the reason. Each time a group is bound, it reads the favourite set from default
 * shared preferences. Toggling a star rewrites that set and broadcasts to WidgetProvider. The
 * preference write is what TubeStatusFragment listens for to redraw both pages, so the
 * "favetubelines" key must match there. Colours come from a fixed table of names, and star icons
 * come from the night mode read at construction.
 */
package com.wellania.tubeapp.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.wellania.tubeapp.R;
import com.wellania.tubeapp.spark.SparkButton;
import com.wellania.tubeapp.spark.SparkEventListener;
import com.wellania.tubeapp.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TubeLineAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> reasons = new ArrayList<>();
    private List<String> lineNames = new ArrayList<String>();
    private List<String> severities = new ArrayList<String>();
    SharedPreferences preferences;
    /**
     * Only the night bits of the configuration, read once. A mode change is picked up only when a
     * new adapter is built.
     */
    int uiMode;

    /**
     * The lists are kept by reference, not copied. The caller must pass three lists of equal
     * length in the same order, because every getter indexes them by group position.
     */
    public TubeLineAdapter(Context context, List<String> reasons,
                           List<String> lineNames, List<String> severities) {
        this.context = context;
        this.reasons = reasons;
        this.lineNames = lineNames;
        this.severities = severities;
        this.uiMode = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Compares the lower-cased name at this index against the table and returns its fixed opaque
     * colour. A name not in the table, for example one spelled differently by a feed, keeps the
     * grey default.
     */
    private int lineColour(int id) {
        int colour = Color.argb(255, 193, 193, 193);
        switch (lineNames.get(id).toLowerCase()){
            case "bakerloo":
                colour = Color.argb(255, 164, 90, 42);
                break;
            case "central":
                colour = Color.argb(255, 218, 41, 28);
                break;
            case "circle":
                colour = Color.argb(255, 255, 205, 0);
                break;
            case "district":
                colour = Color.argb(255, 0, 122, 51);
                break;
            case "dlr":
                colour = Color.argb(255, 0, 178, 169);
                break;
            case "hammersmith & city":
                colour = Color.argb(255, 232, 156, 174);
                break;
            case "jubilee":
                colour = Color.argb(255, 124, 135, 142);
                break;
            case "overground":
                colour = Color.argb(255, 232, 119, 34);
                break;
            case "metropolitan":
                colour = Color.argb(255, 132, 11, 85);
                break;
            case "northern":
                colour = Color.argb(255, 0, 0, 0);
                break;
            case "piccadilly":
                colour = Color.argb(255, 16, 6, 159);
                break;
            case "tfl rail":
                colour = Color.argb(255, 16, 6, 159);
                break;
            case "tram":
                colour = Color.argb(255, 120, 190, 32);
                break;
            case "victoria":
                colour = Color.argb(255, 0, 163, 224);
                break;
            case "waterloo & city":
                colour = Color.argb(255, 110, 206, 178);
                break;
        }
        return colour;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the line name, not the reason that getChildView shows.
        return this.lineNames.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled view already has the layout, so inflation happens only when none is passed
        // in.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tubestatus_item, null);
        }

        TextView status = (TextView) convertView
                .findViewById(R.id.status_description);
        // Every group has exactly one child, so the reason is looked up by group position and
        // childPosition is not needed.
        status.setText(reasons.get(groupPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lineNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return lineNames.size();
    }


    /**
     * Shared by all group views. Each getGroupView call replaces it with a fresh copy of the
     * stored favourites, and the star listeners read the field when clicked, so they act on the
     * copy from the most recent bind.
     */
    ArrayList<String> favouritesforstars;

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        // Null when nothing has been saved yet, in which case the list starts empty.
        Set<String> favourites = preferences.getStringSet(
                "favetubelines", null);
        favouritesforstars = new ArrayList<>();
        if (favourites != null) {
            favouritesforstars.addAll(favourites);
        }
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tubestatus_group, null);
        }

        View lineColour = convertView.findViewById(R.id.linecolour);
        final SparkButton favouriteButton = convertView.findViewById(R.id.favourite_line);

        // An undefined night mode uses the same dark icons as day mode. Any other value leaves the
        // button's icons as they were.
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_black_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_black_24dp);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_white_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_white_24dp);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                favouriteButton.setInactiveImage(R.drawable.ic_star_border_black_24dp);
                favouriteButton.setActiveImage(R.drawable.ic_star_black_24dp);
                break;
        }

        // Set in both branches, because a recycled view may still carry another line's star state.
        if (favouritesforstars.contains(lineNames.get(groupPosition)))
            favouriteButton.setChecked(true);
        else
            favouriteButton.setChecked(false);

        // Replacing the listener on every bind means a recycled view acts on this groupPosition,
        // not the one it last showed.
        favouriteButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                if (buttonState) {
                    // Adding a name that is already listed leaves a duplicate here, but the
                    // HashSet below drops it.
                    favouritesforstars.add(lineNames.get(groupPosition));
                } else {
                    favouritesforstars.remove(lineNames.get(groupPosition));
                }
                // A new set is stored rather than changing the one read from preferences.
                Set<String> newFavourites = new HashSet<>();
                newFavourites.addAll(favouritesforstars);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("favetubelines", newFavourites);
                // apply updates the stored value at once and writes to disk in the background.
                // Preference listeners are still notified, which triggers the pager refresh in
                // TubeStatusFragment.
                editor.apply();
                // Explicit broadcast to WidgetProvider, carrying the "update" extra.
                Intent intent = new Intent(context, WidgetProvider.class);
                intent.putExtra("update", "com.wellania.update");
                context.sendBroadcast(intent);

            }
        });
        lineColour.setBackgroundColor(lineColour(groupPosition));
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.linedescription);
        lblListHeader.setText(severities.get(groupPosition));
        lblListHeader.setTypeface(null, Typeface.ITALIC);

        TextView lineName = (TextView) convertView.findViewById(R.id.linename);
        lineName.setText(lineNames.get(groupPosition));
        lineName.setTypeface(null, Typeface.BOLD);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change whenever a new adapter with different lists is
        // installed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
