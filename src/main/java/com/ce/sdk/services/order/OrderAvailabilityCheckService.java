/*
 * Starts one or two order requests from one set of extras and reports them through one listener
 * with separate callbacks. checkOrderAvailability throws code 1002 when no listener is set, then
 * puts the store id and address into extras. It starts the delivery-radius request only when an
 * address is given, then adds the preset id and order id and starts the availability request. Each
 * receiver stops listening on itself before calling the listener.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Checks when a store takes pickup and delivery orders (times from its hours) and, for a delivery
 * address, whether the address is within its delivery radius.
 */
public class OrderAvailabilityCheckService extends BaseOrderService {

    private OrderAvailabilityCheckListener orderAvailabilityCheckListener;

    private BroadcastReceiver orderAvailabilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderAvailabilityReceiver);
            Bundle bundle = intent.getExtras();
            OrderAvailabilityResponse response = response(bundle);
            if (response != null) {
                orderAvailabilityCheckListener.orderAvailabilityCheckSuccess(response);
            } else {
                orderAvailabilityCheckListener.orderAvailabilityCheckError(error(bundle, "Order availability is not available."));
            }
        }
    };

    private BroadcastReceiver deliveryRadiusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(deliveryRadiusReceiver);
            Bundle bundle = intent.getExtras();
            // containsKey is needed because getBoolean returns false for a missing key, which
            // would read as outside the radius instead of as a missing answer.
            if (bundle != null && bundle.containsKey(OrderIntentService.WITHIN_DELIVERY_RADIUS_KEY)) {
                orderAvailabilityCheckListener.checkWithinDeliveryRadiusSuccess(bundle.getBoolean(OrderIntentService.WITHIN_DELIVERY_RADIUS_KEY));
            } else {
                // A radius failure shares orderAvailabilityCheckError with the availability
                // request, so the callback alone does not tell which of the two failed.
                orderAvailabilityCheckListener.orderAvailabilityCheckError(error(bundle, "Delivery radius check is not available."));
            }
        }
    };

    public void setOrderAvailabilityCheckListener(OrderAvailabilityCheckListener orderAvailabilityCheckListener) {
        this.orderAvailabilityCheckListener = orderAvailabilityCheckListener;
    }

    /**
     * @param address the delivery address, or null for pickup
     * @param presetOrderConfigId the easy order's preset id, or empty
     * @param orderId the current order, or null
     */
    public void checkOrderAvailability(String storeId, Address address, String presetOrderConfigId, String orderId)
            throws IncentivioException {
        if (orderAvailabilityCheckListener == null) {
            throw new IncentivioException(1002, "OrderAvailabilityCheckListener is null", "orderAvailabilityCheckListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_STORE_ID, storeId);
        // Put even when null; pickup is told apart from delivery only by the null check that
        // follows.
        extras.putExtra(OrderIntentService.EXTRA_ADDRESS, address);
        if (address != null) {
            startRequest(deliveryRadiusReceiver, Constants.BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS, extras);
        }
        extras.putExtra(OrderIntentService.EXTRA_PRESET_ORDER_CONFIG_ID, presetOrderConfigId);
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(orderAvailabilityReceiver, Constants.BROADCAST_ACTION_ORDER_AVAILABILITY, extras);
    }
}
