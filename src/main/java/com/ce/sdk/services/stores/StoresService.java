/*
 * Finds stores near a location through StoresIntentService and reports each reply to a
 * StoresListener, which must be set before getStores. A local receiver on the near-location action
 * stays registered while requests are outstanding. It is removed once the pending count falls back
 * to zero or the service is destroyed. Each reply gives one callback: success with the response,
 * 1004 when the server reported an error code, or 1003 when nothing usable came back.
 */
package com.ce.sdk.services.stores;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.stores.StoresIntentService;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Finds the stores near a location through {@link StoresIntentService} and hands the page to the
 * {@link StoresListener}.
 */
public class StoresService extends Service {

    private LocalBinder<? extends Service> binder;

    private StoresListener storesListener;

    /**
     * Requests still waiting for a reply; any broadcast on the action lowers it by one.
     */
    private int pendingRequests;

    private final BroadcastReceiver storesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Uses an untyped get with a cast, so a wrongly typed value under the key throws
                // rather than being treated as missing.
                StoresResponse storesResponse = (StoresResponse) bundle.get(StoresIntentService.STORE_RESPONSE_KEY);
                if (storesResponse != null) {
                    storesListener.onStoreServiceSuccess(storesResponse);
                } else if (bundle.getBoolean("is_error", false) && bundle.containsKey("incentivio_code")) {
                    storesListener.onStoreServiceError(new IncentivioException(1004
                            , bundle.getString("incentivio_code")
                            , bundle.getString("incentivio_message")));
                } else {
                    storesListener.onStoreServiceError(new IncentivioException(1003
                            , "Empty Response"
                            , "Stores response is empty."));
                }
            } else {
                // A message distinct from the one above, marking a broadcast with no extras at
                // all.
                storesListener.onStoreServiceError(new IncentivioException(1003
                        , "Empty Response"
                        , "Server response is empty."));
            }
            // Runs after the callback and stops at zero. For example, three overlapping getStores
            // calls need three replies before the receiver is removed.
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(StoresService.this).unregisterReceiver(storesBroadcastReceiver);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver and resets the count even if replies are outstanding.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(storesBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setStoresServiceListener(StoresListener storesListener) {
        this.storesListener = storesListener;
    }

    /**
     * Asks for one page of stores near the request's location; throws 1002 when no listener is set.
     */
    public void getStores(StoresRequest storesRequest) throws IncentivioException {
        if (storesListener == null) {
            throw new IncentivioException(1002, "StoresListener is null", "storesListener is not set.");
        }
        // Registers once per run of overlapping requests, when the count is still zero.
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(storesBroadcastReceiver,
                    new IntentFilter(StoresIntentService.BROADCAST_ACTION_STORES_NEAR_LOCATION));
        }
        pendingRequests++;
        Intent intent = new Intent(this, StoresIntentService.class);
        intent.putExtra("request_tag", StoresIntentService.BROADCAST_ACTION_STORES_NEAR_LOCATION);
        // Carries the whole request, and the intent service reads it under this key.
        intent.putExtra(StoresIntentService.EXTRA_STORES, storesRequest);
        startService(intent);
    }
}
