/*
 * Runs two kinds of store request through one receiver and one broadcast action, counting them in
 * pendingRequests. Each request method throws code 1002 when its listener is unset; otherwise it
 * increments the count and starts the request. The detail request also sets EXTRA_LOCATION_DETAIL
 * to true. The receiver decrements the count, stops listening once the count reaches zero, and
 * routes the reply by that flag. onDestroy stops listening and resets the count.
 */
package com.ce.sdk.services.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.order.OrderIntentService;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Fetches the stores (order locations) near a location, or one store with its order settings.
 */
public class OrderLocationService extends BaseOrderService {

    private OrderLocationListener orderLocationListener;

    private OrderLocationDetailListener orderLocationDetailListener;

    /**
     * Count of started requests whose reply has not yet come in; the receiver clamps it back to
     * zero, so it does not stay negative.
     */
    private int pendingRequests;

    /**
     * Both requests answer on the same action; the detail flag copied back tells them apart. The
     * receiver listens until every pending request has its answer.
     */
    private BroadcastReceiver orderLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: one list and one detail request give 2. The first reply lowers it to 1 and
            // the receiver keeps listening; the second lowers it to 0 and stopListening runs. An
            // extra reply would take it to -1, which is reset to 0.
            if (--pendingRequests <= 0) {
                pendingRequests = 0;
                stopListening(orderLocationReceiver);
            }
            Bundle bundle = intent.getExtras();
            // A missing flag or a null bundle reads as false, so such a reply goes to the list
            // listener.
            if (bundle != null && bundle.getBoolean(OrderIntentService.EXTRA_LOCATION_DETAIL)) {
                Store store = response(bundle);
                if (store != null) {
                    orderLocationDetailListener.onOrderLocationDetailSuccess(store);
                } else {
                    orderLocationDetailListener.onOrderLocationDetailError(error(bundle, "Location is not available."));
                }
            } else {
                StoresResponse storesResponse = response(bundle);
                if (storesResponse != null) {
                    orderLocationListener.onOrderLocationSuccess(storesResponse);
                } else {
                    orderLocationListener.onOrderLocationError(error(bundle, "Locations are not available."));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops listening whatever the count, then clears the count before super.onDestroy.
        stopListening(orderLocationReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setOrderLocationListener(OrderLocationListener orderLocationListener) {
        this.orderLocationListener = orderLocationListener;
    }

    public void setOrderLocationDetailListener(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
    }

    public void getOrderLocations(StoresRequest storesRequest) throws IncentivioException {
        if (orderLocationListener == null) {
            throw new IncentivioException(1002, "OrderLocationListener is null", "orderLocationListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_REQUEST, storesRequest);
        pendingRequests++;
        startRequest(orderLocationReceiver, Constants.BROADCAST_ACTION_ORDER_LOCATION, extras);
    }

    public void getOrderLocationsDetail(String storeId) throws IncentivioException {
        if (orderLocationDetailListener == null) {
            throw new IncentivioException(1002, "OrderLocationDetailListener is null", "orderLocationDetailListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(OrderIntentService.EXTRA_STORE_ID, storeId);
        // This flag is what the receiver tests on the reply bundle; the list request never sets
        // it.
        extras.putExtra(OrderIntentService.EXTRA_LOCATION_DETAIL, true);
        pendingRequests++;
        startRequest(orderLocationReceiver, Constants.BROADCAST_ACTION_ORDER_LOCATION, extras);
    }
}
