// Stand-in for Google Maps: a marker on the map with its title and tag, shown as its label view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
    private final MarkerOptions options;
    private final View label;
    private Object tag;

    public Marker(MarkerOptions options, View label) {
        this.options = options;
        this.label = label;
    }

    /** Takes the marker's label off the map. */
    public void remove() {
        if (label.getParent() != null) {
            ((ViewGroup) label.getParent()).removeView(label);
        }
    }

    public String getTitle() {
        // Read from the options each time, so later changes to those options show here; the
        // library's marker keeps its own copy.
        return options.getTitle();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
