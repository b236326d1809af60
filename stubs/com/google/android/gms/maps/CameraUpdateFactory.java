// Stand-in for Google Maps: builds camera moves; a bounds move targets the centre of the bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is ignored and -1 tells moveCamera to keep the current zoom; the library fits
        // the whole bounds on screen instead.
        return new CameraUpdate(bounds.getCenter(), -1f);
    }
}
