/*
 * Sends an offer-apply request for one order and passes the reply to a single listener. The caller
 * sets the listener, then calls applyOrderOffers. That method packs the request and the order id
 * into an extras intent and gives it, with the receiver and the offers-apply action, to
 * startRequest. When the reply comes, the receiver hands itself to stopListening. It then calls
 * the success callback if a response can be read from the extras, and the error callback
 * otherwise.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Applies an offer or a promo code to an order.
 */
public class OrderOfferApplyService extends BaseOrderService {

    private OrderOfferApplyListener orderOfferApplyListener;

    private BroadcastReceiver orderOfferApplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderOfferApplyReceiver);
            Bundle bundle = intent.getExtras();
            OrderOfferApplyResponse response = response(bundle);
            if (response != null) {
                orderOfferApplyListener.onGetOrderOfferApplySuccess(response);
            } else {
                orderOfferApplyListener.onGetOrderOfferApplyError(error(bundle, "Offer apply response is not available."));
            }
        }
    };

    public void setOrderOfferApplyListener(OrderOfferApplyListener orderOfferApplyListener) {
        this.orderOfferApplyListener = orderOfferApplyListener;
    }

    public void applyOrderOffers(OrderOfferApplyRequest orderOfferApplyRequest, String orderId) throws IncentivioException {
        // Throws code 1002 before anything is sent, so a request never starts while no listener is
        // set.
        if (orderOfferApplyListener == null) {
            throw new IncentivioException(1002, "OrderOfferApplyListener is null", "orderOfferApplyListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, orderOfferApplyRequest);
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(orderOfferApplyReceiver, Constants.BROADCAST_ACTION_ORDER_OFFERS_APPLY, extras);
    }
}
