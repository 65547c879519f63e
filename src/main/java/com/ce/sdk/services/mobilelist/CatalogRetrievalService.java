/*
 * Requests menu catalogs from MobileListIntentService and hands the reply to one listener as an
 * array. A count of pending requests ties the receiver's life to outstanding work. The first
 * request registers it for both the plain and cached catalog actions, and the reply that brings
 * the count to zero unregisters it. getCatalog and getCacheCatalogs throw 1002 without a listener,
 * while loadCatalog skips that check and sends the cached action anyway.
 */
package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.mobilelist.MobileListIntentService;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * Fetches the menu catalogs: all of them, those of a store, or a store's whole catalogs kept in
 * the local database (the cached variant).
 */
public class CatalogRetrievalService extends Service {

    private static final String TAG = CatalogRetrievalService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;

    private CatalogRetrievalListener catalogRetrievalListener;

    /**
     * Incremented per request in request and decremented per reply; at 0 the receiver is not
     * registered.
     */
    private int pendingRequests;

    private BroadcastReceiver catalogBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One reply per request: the receiver stops listening, before the listener runs, once
            // every pending request has its reply.
            if (pendingRequests > 0 && --pendingRequests == 0) {
                LocalBroadcastManager.getInstance(CatalogRetrievalService.this).unregisterReceiver(catalogBroadcastReceiver);
            }
            // Without a listener, as after loadCatalog with none set, the reply is only logged;
            // the count was already decremented above.
            if (catalogRetrievalListener == null) {
                Log.d(TAG, "No listener for the catalog response.");
                return;
            }
            Bundle bundle = intent.getExtras();
            // The list is read with the CatalogResponse element type; a null bundle or a missing
            // list moves on to the error checks.
            ArrayList<CatalogResponse> catalogs = bundle == null ? null
                    : bundle.<CatalogResponse>getParcelableArrayList(MobileListIntentService.CATALOG_RESPONSE_KEY);
            if (catalogs != null) {
                // Converted to an array for the listener; an empty list still counts as success,
                // with a zero-length array.
                catalogRetrievalListener.onSuccess(catalogs.toArray(new CatalogResponse[0]));
            } else if (bundle != null && bundle.getBoolean("is_error")) {
                catalogRetrievalListener.onError(new IncentivioException(1004
                        , bundle.getString("incentivio_code")
                        , bundle.getString("incentivio_message")));
            } else {
                catalogRetrievalListener.onError(new IncentivioException(1003
                        , "Empty Response"
                        , "Server response is empty."));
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
        // Reset together with the unregister so that the count and the registration stay in step.
        pendingRequests = 0;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(catalogBroadcastReceiver);
        super.onDestroy();
    }

    public void setCatalogRetrievalListener(CatalogRetrievalListener catalogRetrievalListener) {
        this.catalogRetrievalListener = catalogRetrievalListener;
    }

    /**
     * Every catalog, without a store.
     */
    public void getCatalog() throws IncentivioException {
        // A null store id is passed on as the extra, so one path serves both cases.
        getCatalog(null);
    }

    /**
     * The catalogs of the store, with their groups.
     */
    public void getCatalog(String storeId) throws IncentivioException {
        checkListener();
        request(Constants.BROADCAST_ACTION_CHECK_CATALOG, storeId);
    }

    /**
     * The store's catalogs with every group, item and option, kept in the local database.
     */
    public void getCacheCatalogs(String storeId) throws IncentivioException {
        checkListener();
        request(Constants.BROADCAST_ACTION_CHECK_CACHE_CATALOG, storeId);
    }

    /**
     * Loads the store's catalogs into the local database ahead of ordering; the listener, when
     * set, hears when they are there.
     */
    public void loadCatalog(String locationId) {
        // No listener check, so this can be fired and forgotten; it still counts as a pending
        // request.
        request(Constants.BROADCAST_ACTION_CHECK_CACHE_CATALOG, locationId);
    }

    private void checkListener() throws IncentivioException {
        if (catalogRetrievalListener == null) {
            throw new IncentivioException(1002, "CatalogRetrievalListener is null", "catalogRetrievalListener is not set.");
        }
    }

    private void request(String action, String storeId) {
        // Post-increment means only the call that moves the count from 0 to 1 registers; two calls
        // in a row go 0→1 (register), then 1→2 (no register).
        if (pendingRequests++ == 0) {
            IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_CHECK_CATALOG);
            filter.addAction(Constants.BROADCAST_ACTION_CHECK_CACHE_CATALOG);
            LocalBroadcastManager.getInstance(this).registerReceiver(catalogBroadcastReceiver, filter);
        }
        Intent intent = new Intent(this, MobileListIntentService.class);
        intent.putExtra("request_tag", action);
        // storeId may be null, as it is when called from getCatalog().
        intent.putExtra(MobileListIntentService.EXTRA_STORE_ID, storeId);
        startService(intent);
    }
}
