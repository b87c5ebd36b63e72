// Stand-in for the Google Places SDK (a Google server, not reachable here): the address search
// screen. What the user types (field android.R.id.edit, button android.R.id.button1) is returned
// as the place's name and address, at the position Android's Geocoder finds for it, else at the
// centre of the location bias; with neither, the screen closes with RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {
    private EditText mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mQuery = new EditText(this);
        mQuery.setId(android.R.id.edit);
        mQuery.setSingleLine(true);
        layout.addView(mQuery);
        Button search = new Button(this);
        search.setId(android.R.id.button1);
        search.setText(android.R.string.search_go);
        search.setOnClickListener(v -> returnPlace());
        layout.addView(search);
        setContentView(layout);
    }

    private void returnPlace() {
        String text = mQuery.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                data.putExtra(Autocomplete.EXTRA_LATITUDE, found.get(0).getLatitude());
                data.putExtra(Autocomplete.EXTRA_LONGITUDE, found.get(0).getLongitude());
            }
        } catch (IOException e) {
            // no geocoder answer: the bias position below is used
        }
        if (!data.hasExtra(Autocomplete.EXTRA_LATITUDE)) {
            if (!getIntent().hasExtra(Autocomplete.EXTRA_LATITUDE)) {
                finish();
                return;
            }
            data.putExtra(Autocomplete.EXTRA_LATITUDE, getIntent().getDoubleExtra(Autocomplete.EXTRA_LATITUDE, 0));
            data.putExtra(Autocomplete.EXTRA_LONGITUDE, getIntent().getDoubleExtra(Autocomplete.EXTRA_LONGITUDE, 0));
        }
        data.putExtra(Autocomplete.EXTRA_NAME, text);
        data.putExtra(Autocomplete.EXTRA_ADDRESS, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
