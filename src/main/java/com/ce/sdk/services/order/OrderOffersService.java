/*
 * Requests the offers for an order and reports them to a single listener. getOrderOffers sends
 * only the request as an extra, with no separate order id, under the order-offers action. On the
 * reply, the receiver hands itself to stopListening and calls the success callback with the
 * response, or the error callback when there is none.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Lists the offers the user can apply to the order's items.
 */
public class OrderOffersService extends BaseOrderService {

    private OrderOffersListener orderOffersListener;

    private BroadcastReceiver orderOffersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderOffersReceiver);
            Bundle bundle = intent.getExtras();
            OrderOffersResponse response = response(bundle);
            if (response != null) {
                orderOffersListener.onGetOrderOffersSuccess(response);
            } else {
                orderOffersListener.onGetOrderOffersError(error(bundle, "Order offers are not available."));
            }
        }
    };

    public void setOrderOffersListener(OrderOffersListener orderOffersListener) {
        this.orderOffersListener = orderOffersListener;
    }

    public void getOrderOffers(OrderOfferRequest orderOfferRequest) throws IncentivioException {
        if (orderOffersListener == null) {
            // Code 1002 is thrown up front, so nothing is sent while no listener is set to receive
            // the reply.
            throw new IncentivioException(1002, "OrderOffersListener is null", "orderOffersListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, orderOfferRequest);
        startRequest(orderOffersReceiver, Constants.BROADCAST_ACTION_ORDER_OFFERS, extras);
    }
}
