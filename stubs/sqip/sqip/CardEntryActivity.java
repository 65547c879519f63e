/*
 * Stand-in for Square In-App Payments SDK card entry (com.squareup.sdk.in-app-payments:card-
 * entry): no registry reachable here serves it. Square is a billing host: in this stand-in the
 * card entry is always cancelled, so no card and no nonce is ever made. This activity stands for
 * the card entry screen: it shows nothing and finishes at once with RESULT_OK, and
 * CardEntry.handleActivityResult reads that as cancelled. Declare it in the app manifest.
 */
package sqip;

import android.app.Activity;
import android.os.Bundle;

/**
 * The stand-in card entry screen.
 */
public class CardEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
