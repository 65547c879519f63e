/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end. isReadyToPay answers true; loadPaymentData answers a card whose token is
 * the nonce "fake-google-pay-nonce" (wrapped as Braintree's answer when Braintree is the gateway),
 * which the backend stand-in accepts.
 */
package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Google Pay API, from Wallet.getPaymentsClient.
 */
public class PaymentsClient {

    private static final String TAG = PaymentsClient.class.getSimpleName();

    /** The payment token every stand-in payment carries. */
    static final String NONCE = "fake-google-pay-nonce";

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /**
     * Whether the user can pay with Google Pay: always true here.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Log.d(TAG, "isReadyToPay: environment " + environment + ", " + request);
        return Tasks.forResult(Boolean.TRUE);
    }

    /**
     * The card's token as the gateway gives it: for Braintree its tokenization answer (an
     * AndroidPayCard with the nonce), for other gateways the nonce itself.
     */
    private static String token(PaymentDataRequest request) throws JSONException {
        if (!"braintree".equals(request.gateway())) {
            return NONCE;
        }
        return new JSONObject().put("androidPayCards", new JSONArray().put(new JSONObject()
                .put("type", "AndroidPayCard")
                .put("nonce", NONCE)
                .put("description", "Android Pay")
                .put("details", new JSONObject().put("cardType", "Visa").put("lastTwo", "11").put("lastFour", "1111"))))
                .toString();
    }

    /**
     * The user's choice on the payment sheet: one card, tokenized as the stand-in nonce, in the
     * Google Pay API's JSON form (paymentMethodData.tokenizationData.token).
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            JSONObject paymentData = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", new JSONObject()
                            .put("type", "CARD")
                            .put("description", "Visa 1111")
                            .put("info", new JSONObject()
                                    .put("cardNetwork", "VISA")
                                    .put("cardDetails", "1111"))
                            .put("tokenizationData", new JSONObject()
                                    .put("type", "PAYMENT_GATEWAY")
                                    .put("token", token(request))));
            Log.d(TAG, "loadPaymentData: " + request + " -> " + paymentData);
            return Tasks.forResult(new PaymentData(paymentData.toString()));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
