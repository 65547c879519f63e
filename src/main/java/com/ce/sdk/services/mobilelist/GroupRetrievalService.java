/*
 * Requests a single menu group from MobileListIntentService, either from the backend or from the
 * store's locally kept catalogs, and passes the parsed group or an error to one listener. The
 * three public variants differ only in the flags handed to request. request checks the listener,
 * counts the request and registers the receiver on the first pending one. Each reply decrements
 * the count, and the receiver unregisters when it reaches zero.
 */
package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.mobilelist.MobileListIntentService;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Fetches a menu group with its items and options, from the backend or from the store's catalogs
 * kept in the local database.
 */
public class GroupRetrievalService extends Service {

    private LocalBinder<? extends Service> binder;

    private GroupRetrievalListener groupRetrievalListener;

    /**
     * Outstanding requests; the receiver is registered from the first request until the count
     * returns to zero.
     */
    private int pendingRequests;

    private BroadcastReceiver groupBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Decremented before the listener runs, so a listener that issues a new request
            // registers the receiver again from a count of 0.
            if (pendingRequests > 0 && --pendingRequests == 0) {
                LocalBroadcastManager.getInstance(GroupRetrievalService.this).unregisterReceiver(groupBroadcastReceiver);
            }
            Bundle bundle = intent.getExtras();
            // A null bundle or a missing group key leads to the error branches.
            GroupResponse groupResponse = bundle == null ? null
                    : (GroupResponse) bundle.getParcelable(MobileListIntentService.GROUP_RESPONSE_KEY);
            if (groupResponse != null) {
                groupRetrievalListener.onSuccess(groupResponse);
            } else if (bundle != null && bundle.getBoolean("is_error")) {
                groupRetrievalListener.onError(new IncentivioException(1004
                        , bundle.getString("incentivio_code")
                        , bundle.getString("incentivio_message")));
            } else {
                groupRetrievalListener.onError(new IncentivioException(1003
                        , "Empty Response"
                        , "Group is not available."));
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setGroupRetrievalListener(GroupRetrievalListener groupRetrievalListener) {
        this.groupRetrievalListener = groupRetrievalListener;
    }

    /**
     * The group from the backend.
     */
    public void getGroupDetails(String groupId) throws IncentivioException {
        // storeId is sent as null, with both flags false.
        request(null, groupId, false, false);
    }

    /**
     * The group from the store's kept catalogs (loaded first when none are kept).
     */
    public void getCachedGroupDetails(String storeId, String groupId) throws IncentivioException {
        request(storeId, groupId, true, false);
    }

    /**
     * Like {@link #getCachedGroupDetails(String, String)}, with the option groups the group
     * inherits from its parent groups added to its own.
     */
    public void getCachedGroupDetailsWithOptions(String storeId, String groupId) throws IncentivioException {
        request(storeId, groupId, true, true);
    }

    private void request(String storeId, String groupId, boolean cached, boolean withOptions) throws IncentivioException {
        // Thrown before the count changes, so a rejected call leaves no receiver registered.
        if (groupRetrievalListener == null) {
            throw new IncentivioException(1002, "GroupRetrievalListener is null", "groupRetrievalListener is not set.");
        }
        // Only the step from 0 to 1 registers; e.g. three requests register once, and the third
        // reply unregisters.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(groupBroadcastReceiver,
                    new IntentFilter(Constants.BROADCAST_ACTION_CHECK_GROUP));
        }
        Intent intent = new Intent(this, MobileListIntentService.class);
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_CHECK_GROUP);
        intent.putExtra(MobileListIntentService.EXTRA_STORE_ID, storeId);
        intent.putExtra(MobileListIntentService.EXTRA_GROUP_ID, groupId);
        // The two flags pick the source and whether inherited option groups are added; the public
        // methods set withOptions only together with cached.
        intent.putExtra(MobileListIntentService.EXTRA_CACHED, cached);
        intent.putExtra(MobileListIntentService.EXTRA_WITH_OPTIONS, withOptions);
        startService(intent);
    }
}
