/*
 * Sends an Order as the request extra under the order-create action, and returns the reply's
 * CreateOrderResponse to the creation listener. createOrder throws code 1002 before starting if no
 * listener is set. The receiver calls stopListening on itself, then calls either the success
 * callback or the error callback with the exception error builds from the bundle.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Creates an order for a store: pickup or delivery, at a time within the store's hours.
 */
public class CreateOrderService extends BaseOrderService {

    private OrderCreationListener orderCreationListener;

    private BroadcastReceiver orderCreationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderCreationReceiver);
            Bundle bundle = intent.getExtras();
            CreateOrderResponse response = response(bundle);
            if (response != null) {
                orderCreationListener.onOrderCreationSuccess(response);
            } else {
                orderCreationListener.onOrderCreationError(error(bundle, "Order is not created."));
            }
        }
    };

    public void setOrderCreationListener(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
    }

    public void createOrder(Order order) throws IncentivioException {
        if (orderCreationListener == null) {
            throw new IncentivioException(1002, "OrderCreationListener is null", "orderCreationListener is not set.");
        }
        Intent extras = new Intent();
        // No order id is sent; the whole Order is the request, unlike the item services, which
        // pass EXTRA_ORDER_ID.
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, order);
        startRequest(orderCreationReceiver, Constants.BROADCAST_ACTION_ORDER_CREATE, extras);
    }
}
