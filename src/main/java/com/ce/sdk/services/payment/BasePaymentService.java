package com.ce.sdk.services.payment;

import android.app.IntentService;
import android.os.Bundle;
import android.os.Parcelable;

import com.ce.sdk.core.services.payment.PaymentIntentService;
import com.ce.sdk.util.RequestService;

/**
 * What the payment services share: their requests run on {@link PaymentIntentService}.
 */
abstract class BasePaymentService extends RequestService {

    @Override
    protected Class<? extends IntentService> requestHandler() {
        return PaymentIntentService.class;
    }

    /**
     * The response of a reply, or null.
     */
    static <T extends Parcelable> T response(Bundle bundle) {
        return bundle == null ? null : bundle.<T>getParcelable(PaymentIntentService.PAYMENT_RESPONSE_KEY);
    }
}
