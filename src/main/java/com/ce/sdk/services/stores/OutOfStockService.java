/*
 * Looks up a store's out-of-stock items through OutOfStockIntentService and reports each reply to
 * an OutOfStockListener, which must be set before getOutOfStockItems. The receiver is registered
 * when the first request goes out and unregistered once every outstanding request has a reply, or
 * on destroy. Replies become success, 1004 (server error with code) or 1003 (empty), and the count
 * is lowered only after the listener has been called.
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

import com.ce.sdk.core.services.stores.OutOfStockIntentService;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Asks which items a store has run out of through {@link OutOfStockIntentService} and hands the
 * answer to the {@link OutOfStockListener}.
 */
public class OutOfStockService extends Service {

    private LocalBinder<? extends Service> binder;

    private OutOfStockListener outOfStockListener;

    /**
     * Outstanding requests; above zero exactly while the receiver is registered through
     * getOutOfStockItems.
     */
    private int pendingRequests;

    private final BroadcastReceiver outOfStockBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Read with an untyped get and a cast, so a value of another type under this key
                // throws ClassCastException instead of counting as empty.
                OutOfStockResponse response = (OutOfStockResponse) bundle.get(OutOfStockIntentService.OUT_OF_STOCK_RESPONSE_KEY);
                if (response != null) {
                    outOfStockListener.onOutOfStockSuccess(response);
                } else if (bundle.getBoolean("is_error", false) && bundle.containsKey("incentivio_code")) {
                    outOfStockListener.onOutOfStockError(new IncentivioException(1004
                            , bundle.getString("incentivio_code")
                            , bundle.getString("incentivio_message")));
                } else {
                    outOfStockListener.onOutOfStockError(new IncentivioException(1003
                            , "Empty Response"
                            , "Out of stock response is empty."));
                }
            } else {
                // Separate message for a broadcast with no extras at all, so it can be told apart
                // from a bundle that lacks the response.
                outOfStockListener.onOutOfStockError(new IncentivioException(1003
                        , "Empty Response"
                        , "Server response is empty."));
            }
            // Runs after the callback, so a listener that throws leaves the count and registration
            // as they were.
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(OutOfStockService.this).unregisterReceiver(outOfStockBroadcastReceiver);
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
        // Unregisters and zeroes the count whatever replies are still pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(outOfStockBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setOutOfStockListener(OutOfStockListener outOfStockListener) {
        this.outOfStockListener = outOfStockListener;
    }

    /**
     * Asks for the out-of-stock item ids of a store; throws 1002 when no listener is set.
     */
    public void getOutOfStockItems(String storeId) throws IncentivioException {
        if (outOfStockListener == null) {
            throw new IncentivioException(1002, "OutOfStockListener is null", "outOfStockListener is not set.");
        }
        // The first outstanding request registers the receiver; later overlapping requests reuse
        // that registration.
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(outOfStockBroadcastReceiver,
                    new IntentFilter(OutOfStockIntentService.BROADCAST_ACTION_OUT_OF_STOCK));
        }
        pendingRequests++;
        Intent intent = new Intent(this, OutOfStockIntentService.class);
        intent.putExtra("request_tag", OutOfStockIntentService.BROADCAST_ACTION_OUT_OF_STOCK);
        // The store id goes as given; null or empty values are passed on unchecked.
        intent.putExtra(OutOfStockIntentService.EXTRA_STORE_ID, storeId);
        startService(intent);
    }
}
