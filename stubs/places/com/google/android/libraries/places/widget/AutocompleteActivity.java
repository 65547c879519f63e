/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end. This activity stands for the search screen: it shows nothing and
 * finishes at once. With a typed query it answers RESULT_OK with a place whose name and address
 * are that text and whose coordinates are where the platform geocoder (android.location.Geocoder)
 * places it. With an empty query, or one the geocoder cannot place (the service offers only places
 * it can locate), it answers RESULT_CANCELED, as a user backing out. Declare it in the app manifest.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in place search screen.
 */
public class AutocompleteActivity extends Activity {

    private static final String TAG = AutocompleteActivity.class.getSimpleName();

    /** Result code of a failed search; the Status is in the data. */
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY);
        if (TextUtils.isEmpty(query)) {
            Log.d(TAG, "Nothing typed: cancelled");
            setResult(RESULT_CANCELED);
        } else {
            Log.d(TAG, "Picked: " + query);
            LatLng latLng = null;
            try {
                List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocationName(query, 1);
                if (found != null && !found.isEmpty()) {
                    latLng = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                }
            } catch (IOException e) {
                Log.d(TAG, "Not placed: " + e.getMessage());
            }
            if (latLng == null) {
                setResult(RESULT_CANCELED);
            } else {
                Intent answer = new Intent()
                        .putExtra(Autocomplete.EXTRA_PLACE_NAME, query)
                        .putExtra(Autocomplete.EXTRA_PLACE_ADDRESS, query)
                        .putExtra(Autocomplete.EXTRA_PLACE_LAT_LNG, latLng);
                setResult(RESULT_OK, answer);
            }
        }
        finish();
    }
}
