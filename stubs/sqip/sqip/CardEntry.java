/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made.
 */
package sqip;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the card entry screen and reads its result.
 */
public final class CardEntry {

    private static final String TAG = CardEntry.class.getSimpleName();

    private CardEntry() {
    }

    /**
     * Starts the card entry screen for a result under the request code.
     */
    public static void startCardEntryActivity(Activity activity, boolean collectPostalCode, int requestCode) {
        Log.d(TAG, "startCardEntryActivity: collectPostalCode " + collectPostalCode);
        activity.startActivityForResult(new Intent(activity, CardEntryActivity.class), requestCode);
    }

    /**
     * Hands the card entry result to the callback: always cancelled here.
     */
    public static void handleActivityResult(Intent data, Callback<CardEntryActivityResult> callback) {
        callback.onResult(new CardEntryActivityResult(null));
    }
}
