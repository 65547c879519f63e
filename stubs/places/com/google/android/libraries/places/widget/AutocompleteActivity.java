/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end. This activity stands for the search screen: it shows nothing and
 * finishes at once. With a typed query it answers RESULT_OK with a place whose name and address
 * are that text. It has no coordinates unless the caller put a maps LatLng in the launching Intent
 * under EXTRA_LAT_LNG; without them the app forward-geocodes the address with
 * android.location.Geocoder. With an empty query it answers RESULT_CANCELED, as a user backing
 * out. Declare it in the app manifest.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

/**
 * The stand-in place search screen.
 */
public class AutocompleteActivity extends Activity {

    private static final String TAG = AutocompleteActivity.class.getSimpleName();

    /** Result code of a failed search; the Status is in the data. */
    public static final int RESULT_ERROR = 2;

    /** Optional coordinates (a maps LatLng) the caller gives the picked place. */
    public static final String EXTRA_LAT_LNG = "places/lat_lng";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra(Autocomplete.EXTRA_INITIAL_QUERY);
        if (TextUtils.isEmpty(query)) {
            Log.d(TAG, "Nothing typed: cancelled");
            setResult(RESULT_CANCELED);
        } else {
            Log.d(TAG, "Picked: " + query);
            Parcelable latLng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
            Intent answer = new Intent()
                    .putExtra(Autocomplete.EXTRA_PLACE_NAME, query)
                    .putExtra(Autocomplete.EXTRA_PLACE_ADDRESS, query)
                    .putExtra(Autocomplete.EXTRA_PLACE_LAT_LNG, latLng);
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
