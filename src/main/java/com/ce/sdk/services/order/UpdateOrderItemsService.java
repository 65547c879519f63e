/*
 * Sends changed order lines for one order and tells a single listener whether the change went
 * through. updateOrderItems needs the listener set. It puts the order id and the request as extras
 * and starts the request under the items-update action. The reply carries only a done flag, so
 * success has no payload.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.exception.IncentivioException;

/**
 * Changes lines of an order: quantity, options and instructions, matched by order item id.
 */
public class UpdateOrderItemsService extends BaseOrderService {

    private UpdateOrderItemsListener updateOrderItemsListener;

    private BroadcastReceiver updateOrderItemsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(updateOrderItemsReceiver);
            Bundle bundle = intent.getExtras();
            // Only a present bundle with the done flag true counts as success; a missing flag
            // reads as false, so that reply goes to onOrderUpdateError, the error method this
            // listener type declares.
            if (bundle != null && bundle.getBoolean(OrderIntentService.ORDER_DONE_KEY)) {
                updateOrderItemsListener.onOrderItemsUpdateSuccess();
            } else {
                updateOrderItemsListener.onOrderUpdateError(error(bundle, "Order items update response is not available."));
            }
        }
    };

    public void setUpdateOrderItemsListener(UpdateOrderItemsListener updateOrderItemsListener) {
        this.updateOrderItemsListener = updateOrderItemsListener;
    }

    public void updateOrderItems(String orderId, UpdateOrderItemsRequest updateOrderItemsRequest) throws IncentivioException {
        // Code 1002, and nothing is sent, when no listener is set.
        if (updateOrderItemsListener == null) {
            throw new IncentivioException(1002, "UpdateOrderItemsListener is null", "updateOrderItemsListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, updateOrderItemsRequest);
        startRequest(updateOrderItemsReceiver, Constants.BROADCAST_ACTION_ORDER_ITEMS_UPDATE, extras);
    }
}
