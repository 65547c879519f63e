/*
 * Runs the two payment steps through the payment request handler, each with its own listener and
 * receiver. initPaymentOrder sends the init request, and its receiver reports the
 * InitPaymentResponse. makePayment sends the payment request with order id, language code and
 * captcha token, and its receiver reports the MakePaymentResponse. The two flows use separate
 * fields, so each only needs its own listener set before its call.
 */
package com.ce.sdk.services.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.payment.PaymentIntentService;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Starts a payment with the processor (what its payment screen needs, such as Braintree's client
 * token) and pays an order with the nonce, saved card or gift card the user chose.
 */
public class PaymentService extends BasePaymentService {

    private InitPaymentListener initPaymentListener;

    private MakePaymentListener makePaymentListener;

    private BroadcastReceiver initPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(initPaymentReceiver);
            Bundle bundle = intent.getExtras();
            // The response type comes from the assignment; a null bundle or one without a payment
            // response gives null and the error callback.
            InitPaymentResponse response = response(bundle);
            if (response != null) {
                initPaymentListener.onInitPaymentServiceSuccess(response);
            } else {
                initPaymentListener.onInitPaymentServiceError(error(bundle, "Payment is not initialized."));
            }
        }
    };

    private BroadcastReceiver makePaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(makePaymentReceiver);
            Bundle bundle = intent.getExtras();
            // A reply without a payment response, including one with no extras at all, is reported
            // through the error callback as an empty payment.
            MakePaymentResponse response = response(bundle);
            if (response != null) {
                makePaymentListener.onMakePaymentServiceSuccess(response);
            } else {
                makePaymentListener.onMakePaymentServiceError(error(bundle, "Payment response is empty."));
            }
        }
    };

    public void setInitPaymentListener(InitPaymentListener initPaymentListener) {
        this.initPaymentListener = initPaymentListener;
    }

    public void setMakePaymentListener(MakePaymentListener makePaymentListener) {
        this.makePaymentListener = makePaymentListener;
    }

    public void initPaymentOrder(InitPaymentRequest request) throws IncentivioException {
        // Guards only the init flow: code 1002 when the init listener is unset, whether or not the
        // payment listener is set.
        if (initPaymentListener == null) {
            throw new IncentivioException(1002, "InitPaymentListener is null", "initPaymentListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(PaymentIntentService.EXTRA_REQUEST, request);
        // The init action constant comes from PaymentIntentService, while the other payment
        // actions here come from Constants.
        startRequest(initPaymentReceiver, PaymentIntentService.BROADCAST_ACTION_INIT_PAYMENT, extras);
    }

    /**
     * Pays the order; the language code picks the language of the backend's messages, the captcha
     * token (or null) goes with the request when reCAPTCHA guards payments.
     */
    public void makePayment(MakePaymentRequest request, String orderId, String languageCode, String captchaToken)
            throws IncentivioException {
        if (makePaymentListener == null) {
            throw new IncentivioException(1002, "MakePaymentListener is null", "makePaymentListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(PaymentIntentService.EXTRA_REQUEST, request);
        extras.putExtra(PaymentIntentService.EXTRA_ORDER_ID, orderId);
        extras.putExtra(PaymentIntentService.EXTRA_LANGUAGE_CODE, languageCode);
        // Put even when null; the order of these four extras does not matter, as intent extras are
        // keyed.
        extras.putExtra(Constants.EXTRA_RECAPTCHA_TOKEN, captchaToken);
        startRequest(makePaymentReceiver, Constants.BROADCAST_ACTION_ORDER_MAKE_PAYMENT, extras);
    }
}
