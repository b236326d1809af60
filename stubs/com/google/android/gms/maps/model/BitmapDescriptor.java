// Stand-in for Google Maps: a marker icon, not drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
