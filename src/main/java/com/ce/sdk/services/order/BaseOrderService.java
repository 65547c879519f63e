package com.ce.sdk.services.order;

import android.app.IntentService;
import android.os.Bundle;
import android.os.Parcelable;

import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.util.RequestService;

/**
 * What the order services share: their requests run on {@link OrderIntentService}.
 */
abstract class BaseOrderService extends RequestService {

    @Override
    protected Class<? extends IntentService> requestHandler() {
        return OrderIntentService.class;
    }

    /**
     * The response of a reply, or null.
     */
    static <T extends Parcelable> T response(Bundle bundle) {
        return bundle == null ? null : bundle.<T>getParcelable(OrderIntentService.ORDER_RESPONSE_KEY);
    }
}
