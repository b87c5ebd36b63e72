// Stand-in for Google Maps (Play services maps, which needs the Google Play services app): a new
// marker's title; the plain map draws nothing, so icon, anchor, snippet and position are accepted
// and dropped.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String mTitle;

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        return this;
    }
}
