package com.ce.sdk.util;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.exception.IncentivioException;

import java.util.HashSet;
import java.util.Set;

/**
 * What the bound services of one area share: the local binder, starting a request on the area's
 * IntentService with its receiver registered first, and reading an error reply.
 */
public abstract class RequestService extends Service {

    private LocalBinder<? extends Service> binder;

    /**
     * The receivers registered now: a receiver registered twice would get each reply twice.
     */
    private final Set<BroadcastReceiver> listening = new HashSet<>();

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
     * The IntentService that runs this area's requests.
     */
    protected abstract Class<? extends IntentService> requestHandler();

    /**
     * Registers the receiver for the action, unless it is listening already, then starts the
     * request with the action as its tag and the given extras.
     */
    protected void startRequest(BroadcastReceiver receiver, String action, Intent extras) {
        if (listening.add(receiver)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
        }
        Intent intent = new Intent(this, requestHandler());
        intent.putExtras(extras);
        intent.putExtra("request_tag", action);
        startService(intent);
    }

    /**
     * Stops the receiver listening: one reply per request.
     */
    protected void stopListening(BroadcastReceiver receiver) {
        listening.remove(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * The error of a reply without a response: 1004 with the backend's code and message when it
     * refused, 1003 when the reply is empty.
     */
    protected static IncentivioException error(Bundle bundle, String emptyMessage) {
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyMessage);
    }
}
