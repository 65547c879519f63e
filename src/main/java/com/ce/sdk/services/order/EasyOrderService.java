/*
 * Sends a PreConfigOrderRequest under the easy-order action, and gives the reply's
 * PresetOrderConfig to the easy-order listener. retrieveEasyOrder throws code 1002 when no
 * listener is set. The receiver stops listening on itself first, then calls
 * onEasyOrderRetrieveSuccess, or onEasyOrderError when the bundle is null or holds no config.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;

/**
 * Looks up a preset (easy) order by its short code.
 */
public class EasyOrderService extends BaseOrderService {

    private EasyOrderListener easyOrderListener;

    /**
     * One receiver per instance; a second retrieveEasyOrder before the first reply passes this
     * same receiver to startRequest again.
     */
    private BroadcastReceiver easyOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(easyOrderReceiver);
            Bundle bundle = intent.getExtras();
            PresetOrderConfig response = response(bundle);
            if (response != null) {
                easyOrderListener.onEasyOrderRetrieveSuccess(response);
            } else {
                easyOrderListener.onEasyOrderError(error(bundle, "Preset order is not available."));
            }
        }
    };

    public void setEasyOrderListener(EasyOrderListener easyOrderListener) {
        this.easyOrderListener = easyOrderListener;
    }

    public void retrieveEasyOrder(PreConfigOrderRequest preConfigOrderRequest) throws IncentivioException {
        if (easyOrderListener == null) {
            throw new IncentivioException(1002, "EasyOrderListener is null", "easyOrderListener is not set.");
        }
        Intent extras = new Intent();
        // Only the request object is sent; no order or store id is added here.
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, preConfigOrderRequest);
        startRequest(easyOrderReceiver, Constants.BROADCAST_ACTION_EASY_ORDER, extras);
    }
}
