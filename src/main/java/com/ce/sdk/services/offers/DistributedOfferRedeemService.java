/*
 * Sends an offer redeem request and passes its reply to a single listener, reusing the static
 * start and error helpers of DistributedOfferService. The receiver is registered in onCreate for
 * the redeem action only and removed in onDestroy, so it hears replies for the service's whole
 * life. redeemDistributedOfferById throws a 1002 exception when no listener is set.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.offers.DistributedOfferIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Redeems a distributed offer (a loyalty offer costs its points).
 */
public class DistributedOfferRedeemService extends Service {

    private LocalBinder<? extends Service> binder;

    private DistributedOfferRedeemListener distributedOfferRedeemListener;

    /**
     * Final and registered once, so it serves any number of redeem requests.
     */
    private final BroadcastReceiver redeemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the listener was cleared, the reply is dropped with no callback.
            if (distributedOfferRedeemListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            // A null bundle is handled like a missing response.
            OfferStatusUpdateResponse response = bundle != null
                    ? bundle.getParcelable(DistributedOfferIntentService.OFFER_STATUS_RESPONSE_KEY) : null;
            if (response != null) {
                distributedOfferRedeemListener.onDistributedOfferRedeemServiceSuccess(response);
            } else {
                // The "Offer redeem" label goes to DistributedOfferService.error, which builds the
                // exception from the bundle.
                distributedOfferRedeemListener.onDistributedOfferRedeemServiceError(
                        DistributedOfferService.error(bundle, "Offer redeem"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(redeemBroadcastReceiver,
                new IntentFilter(DistributedOfferIntentService.ACTION_OFFER_REDEEM));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(redeemBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDistributedOfferRedeemListener(DistributedOfferRedeemListener distributedOfferRedeemListener) {
        this.distributedOfferRedeemListener = distributedOfferRedeemListener;
    }

    public void redeemDistributedOfferById(DistributedOfferRedeemRequest request) throws IncentivioException {
        if (distributedOfferRedeemListener == null) {
            throw new IncentivioException(1002, "DistributedOfferRedeemListener is null", "DistributedOfferRedeemListener is not set.");
        }
        // The request is handed over with the redeem action, the same one the receiver filters on.
        DistributedOfferService.start(this, DistributedOfferIntentService.ACTION_OFFER_REDEEM, request);
    }
}
