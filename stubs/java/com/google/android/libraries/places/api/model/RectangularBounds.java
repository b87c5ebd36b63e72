// Stand-in for the Google Places SDK (a Google server, not reachable here): a search area between
// two corners.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {
    private final LatLng mSouthwest;
    private final LatLng mNortheast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        mSouthwest = southwest;
        mNortheast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getCenter() {
        return new LatLng((mSouthwest.latitude + mNortheast.latitude) / 2, (mSouthwest.longitude + mNortheast.longitude) / 2);
    }
}
