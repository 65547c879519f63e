/*
 * Sends the user id and the order id under the mark-im-here action, and passes a single message
 * string back whether or not it succeeded. The listener comes with each call instead of through a
 * setter, and it replaces the one kept in imHereListener. A later call therefore sends the reply
 * to an earlier call to the newer listener.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.exception.IncentivioException;

/**
 * Tells the store the user has arrived for a placed pickup order.
 */
public class ImHereService extends BaseOrderService {

    private ImHereListener imHereListener;

    private BroadcastReceiver imHereReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(imHereReceiver);
            Bundle bundle = intent.getExtras();
            String message = bundle == null ? null : bundle.getString(OrderIntentService.ORDER_MESSAGE_KEY);
            // A message under ORDER_MESSAGE_KEY is passed as is; otherwise the error's description
            // is passed, so the listener cannot tell success from failure by the callback.
            imHereListener.onImHereResponseMessage(message != null ? message : error(bundle, "No answer.").getErrorDescription());
        }
    };

    public void markImHere(String userId, String orderId, ImHereListener imHereListener) throws IncentivioException {
        if (imHereListener == null) {
            throw new IncentivioException(1002, "ImHereListener is null", "imHereListener is not set.");
        }
        this.imHereListener = imHereListener;
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_USER_ID, userId);
        extras.putExtra(OrderIntentService.EXTRA_ORDER_ID, orderId);
        startRequest(imHereReceiver, Constants.BROADCAST_ACTION_MARK_IM_HERE, extras);
    }
}
