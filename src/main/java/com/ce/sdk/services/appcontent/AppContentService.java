package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Loads the inbox page by page: messages and offers together, or the offers alone. The result goes
 * to the listener set for that kind; a reply that arrives while no such listener is set is dropped.
 */
public class AppContentService extends Service {

    private LocalBinder<? extends Service> binder;

    private AppContentListener appContentListener;

    private AppOffersListener appOffersListener;

    /**
     * Registered for the service's lifetime, so replies to requests made one after the other all
     * arrive.
     */
    private final BroadcastReceiver appContentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (AppContentIntentService.ACTION_APP_CONTENTS.equals(intent.getAction())) {
                if (appContentListener == null) {
                    return;
                }
                AppContentResponse response = bundle != null ? bundle.getParcelable(AppContentIntentService.APP_CONTENT_RESPONSE_KEY) : null;
                if (response != null) {
                    appContentListener.onAppContentServiceSuccess(response);
                } else {
                    appContentListener.onAppContentServiceError(error(bundle, "App content"));
                }
            } else if (AppContentIntentService.ACTION_APP_OFFERS.equals(intent.getAction())) {
                if (appOffersListener == null) {
                    return;
                }
                AppOffersResponse response = bundle != null ? bundle.getParcelable(AppContentIntentService.APP_OFFERS_RESPONSE_KEY) : null;
                if (response != null) {
                    appOffersListener.onAppOffersServiceSuccess(response);
                } else {
                    appOffersListener.onAppOffersServiceError(error(bundle, "App offers"));
                }
            }
        }
    };

    /**
     * 1004 for an error the server reported (its code and message), 1003 for an empty answer.
     */
    static IncentivioException error(Bundle bundle, String what) {
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", what + " response is empty.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        IntentFilter filter = new IntentFilter(AppContentIntentService.ACTION_APP_CONTENTS);
        filter.addAction(AppContentIntentService.ACTION_APP_OFFERS);
        LocalBroadcastManager.getInstance(this).registerReceiver(appContentBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appContentBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAppContentListener(AppContentListener appContentListener) {
        this.appContentListener = appContentListener;
    }

    public void setAppOffersListener(AppOffersListener appOffersListener) {
        this.appOffersListener = appOffersListener;
    }

    /**
     * Loads the page the request's paging names, with its messages and offers (only the loyalty
     * offers when loyaltyOffersOnly is set).
     */
    public void getAppContents(AppContentRequest request, boolean loyaltyOffersOnly) throws IncentivioException {
        if (appContentListener == null) {
            throw new IncentivioException(1002, "AppContentListener is null", "AppContentListener is not set.");
        }
        start(AppContentIntentService.ACTION_APP_CONTENTS, request, loyaltyOffersOnly);
    }

    /**
     * Loads the page the request's paging names, with offers only (only the loyalty offers when
     * loyaltyOffersOnly is set).
     */
    public void getAppOffers(AppContentRequest request, boolean loyaltyOffersOnly) throws IncentivioException {
        if (appOffersListener == null) {
            throw new IncentivioException(1002, "AppOffersListener is null", "AppOffersListener is not set.");
        }
        start(AppContentIntentService.ACTION_APP_OFFERS, request, loyaltyOffersOnly);
    }

    private void start(String requestTag, AppContentRequest request, boolean loyaltyOffersOnly) {
        Intent intent = new Intent(this, AppContentIntentService.class);
        intent.putExtra("request_tag", requestTag);
        intent.putExtra(AppContentIntentService.EXTRA_APP_CONTENT_REQUEST, request);
        intent.putExtra(AppContentIntentService.EXTRA_LOYALTY_OFFERS_ONLY, loyaltyOffersOnly);
        startService(intent);
    }
}
