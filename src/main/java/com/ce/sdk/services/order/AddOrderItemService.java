/*
 * Two requests share one request shape: addOrderItem and getOrderItemPrice both put the order id
 * and the AddOrderItemRequest into extras and call startRequest with their own receiver and
 * broadcast action. Each receiver first calls stopListening on itself, then reads the reply
 * through BaseOrderService.response. It calls its listener's success method, or its error method
 * with the exception from error when no response is present. Each request method throws code 1002
 * before starting when its listener is unset.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

/**
 * Adds an item with its chosen options to an order, or prices it without adding it.
 */
public class AddOrderItemService extends BaseOrderService {

    /**
     * Required by addOrderItem, and used by addOrderItemReceiver without a further null check.
     */
    private AddOrderItemListener addOrderItemListener;

    private GetOrderItemPriceListener getOrderItemPriceListener;

    private BroadcastReceiver addOrderItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopListening comes before the listener runs, so it happens even if the listener
            // throws.
            stopListening(addOrderItemReceiver);
            Bundle bundle = intent.getExtras();
            AddOrderItemResponse response = response(bundle);
            if (response != null) {
                addOrderItemListener.onOrderItemAddSuccess(response);
            } else {
                addOrderItemListener.onOrderItemAddError(error(bundle, "Add item response is not available."));
            }
        }
    };

    private BroadcastReceiver orderItemPriceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderItemPriceReceiver);
            Bundle bundle = intent.getExtras();
            // response is generic, so the target type OrderTotal decides the cast; a reply holding
            // another Parcelable under the same key would throw ClassCastException here.
            OrderTotal response = response(bundle);
            if (response != null) {
                getOrderItemPriceListener.onGetOrderItemPriceSuccess(response);
            } else {
                getOrderItemPriceListener.onGetOrderItemPriceError(error(bundle, "Item price is not available."));
            }
        }
    };

    public void setAddOrderItemListener(AddOrderItemListener addOrderItemListener) {
        this.addOrderItemListener = addOrderItemListener;
    }

    public void setGetOrderItemPriceListener(GetOrderItemPriceListener getOrderItemPriceListener) {
        this.getOrderItemPriceListener = getOrderItemPriceListener;
    }

    public void addOrderItem(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {
        if (addOrderItemListener == null) {
            throw new IncentivioException(1002, "AddOrderItemListener is null", "addOrderItemListener is not set.");
        }
        // A bare Intent used only to carry extras; the action goes to startRequest separately.
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, addOrderItemRequest);
        startRequest(addOrderItemReceiver, Constants.BROADCAST_ACTION_ORDER_ADD_ITEM, extras);
    }

    /**
     * The item's totals as the order would price it: (item + chosen options) x quantity.
     */
    public void getOrderItemPrice(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {
        if (getOrderItemPriceListener == null) {
            throw new IncentivioException(1002, "GetOrderItemPriceListener is null", "getOrderItemPriceListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, addOrderItemRequest);
        // Same extras as addOrderItem; only the receiver and the action differ.
        startRequest(orderItemPriceReceiver, Constants.BROADCAST_ACTION_ORDER_TOTAL_CALCULATE, extras);
    }
}
