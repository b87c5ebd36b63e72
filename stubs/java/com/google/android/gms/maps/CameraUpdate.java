// Stand-in for Google Maps (Play services maps, which needs the Google Play services app): a
// camera move; the plain map shows no view to move.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
