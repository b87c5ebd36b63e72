// Stand-in for the Google Places SDK (a Google server, not reachable here): how the autocomplete
// screen is shown; the stand-in screen looks the same in both.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
