// Stand-in for Google Maps (Play services maps, which needs the Google Play services app): a
// marker on the plain map (identity equality, as the callers key maps by it).
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }
}
