// Stand-in for Google Maps (needs Google Play services): the callback that MapView hands its map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
