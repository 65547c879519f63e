/*
 * Starts a copy-order request carrying only the past order's id, and passes the reply's Order to
 * the copy listener. Unlike the other order services here, copyOrder throws nothing when the
 * listener is unset: it logs at debug level under TAG and returns without starting anything. The
 * receiver stops listening before it reads the response.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.Order;

/**
 * Copies a past order (its store, type and items) into a new open order.
 */
public class CopyOrderService extends BaseOrderService {

    private static final String TAG = CopyOrderService.class.getSimpleName();

    private CopyOrderListener copyOrderListener;

    private BroadcastReceiver copyOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(copyOrderReceiver);
            Bundle bundle = intent.getExtras();
            Order response = response(bundle);
            if (response != null) {
                copyOrderListener.onCopyOrderRequestServiceSuccess(response);
            } else {
                // A null bundle and a missing Order both end here, with the error built from
                // whatever bundle arrived.
                copyOrderListener.onCopyOrderRequestServiceError(error(bundle, "Copied order is not available."));
            }
        }
    };

    public void setCopyOrderListener(CopyOrderListener copyOrderListener) {
        this.copyOrderListener = copyOrderListener;
    }

    /**
     * Nothing is asked when no listener is set, since nobody would hear the answer.
     */
    public void copyOrder(String orderId) {
        if (copyOrderListener == null) {
            Log.d(TAG, "copyOrderListener is not set.");
            return;
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(copyOrderReceiver, Constants.BROADCAST_ACTION_COPY_ORDER, extras);
    }
}
