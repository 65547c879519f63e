package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * What the order services share: the local binder, starting a request on
 * {@link OrderIntentService} with its receiver registered first, and reading an error reply.
 */
abstract class BaseOrderService extends Service {

    private LocalBinder<? extends Service> binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is created here, so binding before onCreate would return null.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver for the action, then starts the request with the action as its tag
     * and the given extras.
     */
    void startRequest(BroadcastReceiver receiver, String action, Intent extras) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
        Intent intent = new Intent(this, OrderIntentService.class);
        intent.putExtras(extras);
        intent.putExtra("request_tag", action);
        startService(intent);
    }

    /**
     * Stops the receiver listening: one reply per request.
     */
    void stopListening(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The error of a reply without a response: 1004 with the backend's code and message when it
     * refused, 1003 when the reply is empty.
     */
    static IncentivioException error(Bundle bundle, String emptyMessage) {
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyMessage);
    }

    /**
     * The response of a reply, or null.
     */
    static <T extends Parcelable> T response(Bundle bundle) {
        return bundle == null ? null : bundle.<T>getParcelable(OrderIntentService.ORDER_RESPONSE_KEY);
    }
}
