/*
 * Bound service that sends offer requests to DistributedOfferIntentService and hands the broadcast
 * replies to two listeners. onBind returns the LocalBinder built around this service in onCreate,
 * and a caller sets a listener before calling getDistributedOffer or updateDistributedOfferStatus.
 * Each of those throws code 1002 when its listener is missing, and otherwise starts the intent
 * service through start. One LocalBroadcastManager receiver, registered in onCreate and
 * unregistered in onDestroy, picks the listener by the reply's action and uses error when the
 * reply holds no response.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.offers.DistributedOfferIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Loads a distributed offer and changes its status. The result goes to the listener set for that
 * kind; a reply that arrives while no such listener is set is dropped.
 */
public class DistributedOfferService extends Service {

    /**
     * Created in onCreate and returned from onBind, so it is null until onCreate has run.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Checked when a detail request is started and again when its reply arrives, so a listener
     * replaced in between receives that reply.
     */
    private DistributedOfferListener distributedOfferListener;

    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener;

    private final BroadcastReceiver offerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras may be null; each branch treats a null bundle like a missing response and
            // passes it on to error, which then gives code 1003.
            Bundle bundle = intent.getExtras();
            // An action other than the two registered ones matches neither branch and is ignored.
            if (DistributedOfferIntentService.ACTION_OFFER_DETAIL.equals(intent.getAction())) {
                if (distributedOfferListener == null) {
                    return;
                }
                DistributedOfferResponse response = bundle != null
                        ? bundle.getParcelable(DistributedOfferIntentService.OFFER_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedOfferListener.onDistributedOfferServiceSuccess(response);
                } else {
                    // Example: a bundle with is_error true and incentivio_code set gives 1004
                    // carrying that code; a null bundle gives 1003 with "Offer response is empty."
                    distributedOfferListener.onDistributedOfferServiceError(error(bundle, "Offer"));
                }
            } else if (DistributedOfferIntentService.ACTION_OFFER_STATUS.equals(intent.getAction())) {
                if (distributedOfferUpdateStatusListener == null) {
                    return;
                }
                OfferStatusUpdateResponse response = bundle != null
                        ? bundle.getParcelable(DistributedOfferIntentService.OFFER_STATUS_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusSuccess(response);
                } else {
                    distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(error(bundle, "Offer status"));
                }
            }
        }
    };

    /**
     * 1004 for an error the server reported (its code and message), 1003 for an empty answer.
     */
    static IncentivioException error(Bundle bundle, String what) {
        // All three conditions are needed for 1004; is_error true without an incentivio_code still
        // ends at 1003. The what text appears only in the 1003 description, so "Offer status"
        // gives "Offer status response is empty."
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", what + " response is empty.");
    }

    /**
     * Starts the offers IntentService for one request.
     */
    static void start(Context context, String requestTag, Parcelable request) {
        // The tag is the action constant the caller passes, the same constant the receiver
        // dispatches on, and the request goes under Constants.EXTRA_OFFERS.
        Intent intent = new Intent(context, DistributedOfferIntentService.class);
        intent.putExtra("request_tag", requestTag);
        intent.putExtra(Constants.EXTRA_OFFERS, request);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Both actions share one filter, so one receiver serves both request kinds; it is
        // registered before onBind can hand out the binder.
        IntentFilter filter = new IntentFilter(DistributedOfferIntentService.ACTION_OFFER_DETAIL);
        filter.addAction(DistributedOfferIntentService.ACTION_OFFER_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(offerBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so the receiver gets no reply once the service is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offerBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDistributedOfferListener(DistributedOfferListener distributedOfferListener) {
        this.distributedOfferListener = distributedOfferListener;
    }

    public void setDistributedOfferUpdateStatusListener(DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener) {
        this.distributedOfferUpdateStatusListener = distributedOfferUpdateStatusListener;
    }

    public void getDistributedOffer(DistributedOfferRequest request) throws IncentivioException {
        if (distributedOfferListener == null) {
            throw new IncentivioException(1002, "DistributedOfferListener is null", "DistributedOfferListener is not set.");
        }
        start(this, DistributedOfferIntentService.ACTION_OFFER_DETAIL, request);
    }

    public void updateDistributedOfferStatus(DistributedOfferStatusUpdateRequest request) throws IncentivioException {
        if (distributedOfferUpdateStatusListener == null) {
            throw new IncentivioException(1002, "DistributedOfferUpdateStatusListener is null", "DistributedOfferUpdateStatusListener is not set.");
        }
        start(this, DistributedOfferIntentService.ACTION_OFFER_STATUS, request);
    }
}
