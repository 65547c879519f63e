/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end. This activity stands for Google Pay's payment sheet: it shows nothing and
 * finishes at once with the answer AutoResolveHelper put in its Intent. Declare it in the app
 * manifest.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The stand-in payment sheet.
 */
public class PaymentSheetActivity extends Activity {

    static final String EXTRA_RESULT_CODE = "com.google.android.gms.wallet.result_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent(getIntent());
        answer.setComponent(null);
        answer.removeExtra(EXTRA_RESULT_CODE);
        setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_CANCELED), answer);
        finish();
    }
}
