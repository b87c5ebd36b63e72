// Stand-in for the Google Places SDK (a Google server, not reachable here): how the autocomplete
// screen is shown; the app asks for the overlay.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { OVERLAY }
