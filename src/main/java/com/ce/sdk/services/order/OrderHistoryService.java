/*
 * Sends a Paging extra under one of two history actions, and gives the reply's
 * OrderHistoryResponse to the history listener. getOrderHistory throws code 1002 when no listener
 * is set. The receiver stops listening on itself, then calls the success callback, or the error
 * callback for a null bundle or a missing response.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Pages through the signed-in user's placed orders, newest first.
 */
public class OrderHistoryService extends BaseOrderService {

    private OrderHistoryListener orderHistoryListener;

    private BroadcastReceiver orderHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(orderHistoryReceiver);
            Bundle bundle = intent.getExtras();
            OrderHistoryResponse response = response(bundle);
            if (response != null) {
                orderHistoryListener.onGetOrderHistorySuccess(response);
            } else {
                orderHistoryListener.onGetOrderHistoryError(error(bundle, "Order history is not available."));
            }
        }
    };

    public void setOrderHistoryListener(OrderHistoryListener orderHistoryListener) {
        this.orderHistoryListener = orderHistoryListener;
    }

    public void getOrderHistory(Paging paging, boolean isForHome) throws IncentivioException {
        if (orderHistoryListener == null) {
            throw new IncentivioException(1002, "OrderHistoryListener is null", "orderHistoryListener is not set.");
        }
        // isForHome only picks the action; the extras are the same, and both replies go to the
        // same receiver and listener.
        String action = isForHome ? Constants.BROADCAST_ACTION_ORDER_HISTORY_FOR_HOME : Constants.BROADCAST_ACTION_ORDER_HISTORY;
        Intent extras = new Intent();
        // The paging object is passed through unchanged; no page number or size is checked here.
        extras.putExtra(OrderIntentService.EXTRA_PAGING, paging);
        startRequest(orderHistoryReceiver, action, extras);
    }
}
