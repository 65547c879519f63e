/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end.
 */
package com.google.android.gms.wallet;

/**
 * A Google Pay readiness request, in the Google Pay API's JSON form.
 */
public class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }

    @Override
    public String toString() {
        return json;
    }
}
