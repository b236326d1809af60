// Stand-in for Google Maps: what a line on the map is made from; nothing is drawn, so the settings are
// accepted and not kept.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
