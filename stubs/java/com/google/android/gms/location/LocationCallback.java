// Stand-in for Play services location (needs the Google Play services app): receives the fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
