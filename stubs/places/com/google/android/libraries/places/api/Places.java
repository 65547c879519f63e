/*
 * Stand-in for the Places SDK for Android, old widget API
 * (com.google.android.libraries.places:places 2.x/3.x): no registry reachable here serves it (only
 * 6.x, which lacks this API). Google's Places service is a host: this stand-in lets the app's own
 * address code run to its end.
 */
package com.google.android.libraries.places.api;

import android.content.Context;
import android.util.Log;

/**
 * Initialises the Places API once per process with an API key.
 */
public final class Places {

    private static final String TAG = Places.class.getSimpleName();

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        Log.d(TAG, "initialize: " + context.getPackageName());
        apiKey = key;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }
}
