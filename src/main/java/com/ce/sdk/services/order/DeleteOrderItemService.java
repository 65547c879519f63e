/*
 * Sends the order id and the item id under the delete-item action, and gives the reply's
 * DeleteOrderItemResponse to the delete listener. deleteOrderItem throws code 1002 if no listener
 * is set. Otherwise the receiver, after stopListening on itself, calls onOrderItemDeletionSuccess,
 * or calls onOrderIntemDelettionError for a null bundle or a missing response.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Deletes a line of an order.
 */
public class DeleteOrderItemService extends BaseOrderService {

    private DeleteOrderItemListener deleteOrderItemListener;

    private BroadcastReceiver deleteOrderItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(deleteOrderItemReceiver);
            Bundle bundle = intent.getExtras();
            // The DeleteOrderItemResponse target type fixes the cast of the generic response.
            DeleteOrderItemResponse response = response(bundle);
            if (response != null) {
                deleteOrderItemListener.onOrderItemDeletionSuccess(response);
            } else {
                deleteOrderItemListener.onOrderIntemDelettionError(error(bundle, "Delete response is not available."));
            }
        }
    };

    public void setDeleteOrderItemListener(DeleteOrderItemListener deleteOrderItemListener) {
        this.deleteOrderItemListener = deleteOrderItemListener;
    }

    public void deleteOrderItem(String orderId, String orderItemId) throws IncentivioException {
        if (deleteOrderItemListener == null) {
            throw new IncentivioException(1002, "DeleteOrderItemListener is null", "deleteOrderItemListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        // Both ids travel as plain strings; null values are passed on as they are, with no check
        // here.
        extras.putExtra(OrderIntentService.EXTRA_ITEM_ID, orderItemId);
        startRequest(deleteOrderItemReceiver, Constants.BROADCAST_ACTION_ORDER_DELETE_ITEM, extras);
    }
}
