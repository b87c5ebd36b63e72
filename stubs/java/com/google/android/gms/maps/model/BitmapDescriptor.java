// Stand-in for Google Maps (Play services maps, which needs the Google Play services app): a
// marker icon; the plain map draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
