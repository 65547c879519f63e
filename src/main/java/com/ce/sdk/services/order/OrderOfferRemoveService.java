/*
 * Sends an offer-remove request for one order and reports the reply to a single listener.
 * removeOrderOffers needs the listener set first. It packs the request and the order id as extras
 * and passes them, with the receiver and the offers-remove action, to startRequest. On its reply
 * the receiver hands itself to stopListening, then calls the success callback when a response is
 * present and the error callback otherwise.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Removes an applied offer from an order.
 */
public class OrderOfferRemoveService extends BaseOrderService {

    private OrderOfferRemoveListener orderOfferRemoveListener;

    private BroadcastReceiver orderOfferRemoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderOfferRemoveReceiver);
            Bundle bundle = intent.getExtras();
            OrderOfferRemoveResponse response = response(bundle);
            if (response != null) {
                orderOfferRemoveListener.onOrderOfferRemoveSuccess(response);
            } else {
                // Any reply whose response is null, whatever else its bundle holds, ends here,
                // with this message given to error alongside the bundle.
                orderOfferRemoveListener.onOrderOfferRemoveError(error(bundle, "Offer remove response is not available."));
            }
        }
    };

    public void setOrderOfferRemoveListener(OrderOfferRemoveListener orderOfferRemoveListener) {
        this.orderOfferRemoveListener = orderOfferRemoveListener;
    }

    public void removeOrderOffers(OrderOfferRemoveRequest orderOfferRemoveRequest, String orderId) throws IncentivioException {
        if (orderOfferRemoveListener == null) {
            throw new IncentivioException(1002, "OrderOfferRemoveListener is null", "orderOfferRemoveListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, orderOfferRemoveRequest);
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(orderOfferRemoveReceiver, Constants.BROADCAST_ACTION_ORDER_OFFERS_REMOVE, extras);
    }
}
