/*
 * Fetches one order by id and hands it to a single listener. viewOrder needs the listener set and
 * sends only the order id under the order-view action. After handing itself to stopListening, the
 * receiver passes on the Order read from the reply, or an error when none can be read.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Fetches an order with its items and totals.
 */
public class ViewOrderService extends BaseOrderService {

    private OrderViewListener orderViewListener;

    private BroadcastReceiver orderViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderViewReceiver);
            Bundle bundle = intent.getExtras();
            Order response = response(bundle);
            if (response != null) {
                orderViewListener.onOrderViewSuccess(response);
            } else {
                orderViewListener.onOrderViewError(error(bundle, "Order is not available."));
            }
        }
    };

    public void setOrderViewListener(OrderViewListener orderViewListener) {
        this.orderViewListener = orderViewListener;
    }

    public void viewOrder(String orderId) throws IncentivioException {
        // Throws code 1002 without sending anything when no listener is set, so a request is only
        // sent while a listener is there.
        if (orderViewListener == null) {
            throw new IncentivioException(1002, "OrderViewListener is null", "orderViewListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(orderViewReceiver, Constants.BROADCAST_ACTION_ORDER_VIEW, extras);
    }
}
