/*
 * Checks a card's 3-D Secure enrolment and reports the result to a single listener.
 * getSecureStatus sends the URL and the request as extras under the secure action. On the reply,
 * the receiver hands itself to stopListening and calls the success or error callback depending on
 * whether a response is present.
 */
package com.ce.sdk.services.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.payment.PaymentIntentService;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Asks whether a card is enrolled in 3-D Secure.
 */
public class SecureStatusService extends BasePaymentService {

    private SecureStatusListener secureStatusListener;

    private BroadcastReceiver secureStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(secureStatusReceiver);
            Bundle bundle = intent.getExtras();
            SecureStatusResponse response = response(bundle);
            if (response != null) {
                secureStatusListener.onSecureStatusSuccess(response);
            } else {
                secureStatusListener.onSecureStatusError(error(bundle, "Secure status is not available."));
            }
        }
    };

    /**
     * This is the listener setter despite its name; getSecureStatus throws code 1002 until it has
     * been called with a listener.
     */
    public void setCallback(SecureStatusListener secureStatusListener) {
        this.secureStatusListener = secureStatusListener;
    }

    /**
     * Checks the card at the payment init's risk URL, or at the default path when it is null.
     */
    public void getSecureStatus(String url, SecureStatusRequest request) throws IncentivioException {
        if (secureStatusListener == null) {
            throw new IncentivioException(1002, "SecureStatusListener is null", "secureStatusListener is not set.");
        }
        Intent extras = new Intent();
        // Put even when null, so the extra exists with a null value; the javadoc above has the
        // null case use the default path.
        extras.putExtra(PaymentIntentService.EXTRA_URL, url);
        extras.putExtra(PaymentIntentService.EXTRA_REQUEST, request);
        startRequest(secureStatusReceiver, Constants.BROADCAST_ACTION_SECURE, extras);
    }
}
