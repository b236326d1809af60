// Stand-in for Google Maps: the map's UI switches, accepted and not drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
