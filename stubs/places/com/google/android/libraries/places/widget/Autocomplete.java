/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end. The search screen is AutocompleteActivity; its result carries the
 * picked place.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Builds the Intent of the place search screen and reads its result.
 */
public final class Autocomplete {

    static final String EXTRA_INITIAL_QUERY = "places/initial_query";
    static final String EXTRA_PLACE_NAME = "places/place_name";
    static final String EXTRA_PLACE_ADDRESS = "places/place_address";
    static final String EXTRA_PLACE_LAT_LNG = "places/place_lat_lng";
    static final String EXTRA_STATUS = "places/status";

    private Autocomplete() {
    }

    /**
     * Reads the picked place from a RESULT_OK answer of the search screen.
     */
    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra(EXTRA_PLACE_NAME), data.getStringExtra(EXTRA_PLACE_ADDRESS),
                (LatLng) data.getParcelableExtra(EXTRA_PLACE_LAT_LNG));
    }

    /**
     * Reads the Status of a RESULT_ERROR answer of the search screen.
     */
    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }

    /**
     * Builds the Intent of the search screen. The mode, fields and type filter are accepted as
     * the API takes them; the stand-in screen answers with the typed text whatever they are.
     */
    public static class IntentBuilder {

        private String initialQuery;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setInitialQuery(String initialQuery) {
            this.initialQuery = initialQuery;
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_INITIAL_QUERY, initialQuery);
        }
    }
}
