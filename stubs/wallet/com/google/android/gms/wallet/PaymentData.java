/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * The payment data the user chose, in the Google Pay API's JSON form. It travels in the result
 * Intent of the payment sheet.
 */
public class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    /**
     * Reads the payment data from a payment sheet result, or null when it has none.
     */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
