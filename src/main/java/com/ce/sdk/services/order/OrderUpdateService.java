/*
 * Sends an order update for one order and tells a single listener whether it went through. Unlike
 * the services that return a response, this reply carries only a done flag, so the success
 * callback takes no arguments. updateOrder puts the request and the order id as extras and starts
 * the request under the order-update action.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.exception.IncentivioException;

/**
 * Changes an order's fulfil time, order type or delivery info.
 */
public class OrderUpdateService extends BaseOrderService {

    private OrderUpdateListener orderUpdateListener;

    private BroadcastReceiver orderUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderUpdateReceiver);
            Bundle bundle = intent.getExtras();
            // Success needs a bundle whose done flag is true; getBoolean gives false for a missing
            // key, so a reply with no extras, no flag or a false flag all reach the error
            // callback.
            if (bundle != null && bundle.getBoolean(OrderIntentService.ORDER_DONE_KEY)) {
                orderUpdateListener.onOrderUpdateSuccess();
            } else {
                orderUpdateListener.onOrderUpdateError(error(bundle, "Order update response is not available."));
            }
        }
    };

    public void setOrderUpdateListener(OrderUpdateListener orderUpdateListener) {
        this.orderUpdateListener = orderUpdateListener;
    }

    public void updateOrder(OrderUpdateRequest orderUpdateRequest, String orderId) throws IncentivioException {
        if (orderUpdateListener == null) {
            // Thrown with code 1002 before any request starts when no listener is set.
            throw new IncentivioException(1002, "OrderUpdateListener is null", "orderUpdateListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, orderUpdateRequest);
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(orderUpdateReceiver, Constants.BROADCAST_ACTION_ORDER_UPDATE, extras);
    }
}
