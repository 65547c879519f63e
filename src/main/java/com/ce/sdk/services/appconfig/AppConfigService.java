/*
 * Bound service that fetches the app configuration in the background. After binding and setting a
 * listener, a caller invokes getAppConfig, which starts AppConfigIntentService with a request tag.
 * The answer comes back as a local broadcast, and the receiver turns its extras into exactly one
 * listener call. The receiver stays registered only while at least one request is outstanding, as
 * counted by pendingRequests.
 */
package com.ce.sdk.services.appconfig;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.appconfig.AppConfigIntentService;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Fetches the client's app configuration (gift cards, reCAPTCHA, custom catalog, ordering
 * options) that AppConfigResponse holds.
 */
public class AppConfigService extends Service {

    private LocalBinder<? extends Service> binder;

    private AppConfigListener appConfigListener;

    /**
     * Counts requests started but not yet answered. The receiver is registered when the count goes
     * from 0 to 1 and unregistered when it returns to 0.
     */
    private int pendingRequests;

    private BroadcastReceiver appConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first check keeps the count from going below zero. Example: with two calls
            // outstanding, the first answer drops the count to 1 and the second drops it to 0,
            // which unregisters the receiver.
            if (pendingRequests > 0 && --pendingRequests == 0) {
                LocalBroadcastManager.getInstance(AppConfigService.this).unregisterReceiver(appConfigReceiver);
            }
            Bundle bundle = intent.getExtras();
            AppConfigResponse response = bundle == null ? null
                    : bundle.<AppConfigResponse>getParcelable(AppConfigIntentService.APP_CONFIG_RESPONSE_KEY);
            if (response != null) {
                appConfigListener.onAppConfigSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                appConfigListener.onAppConfigError(new IncentivioException(1004, bundle.getString("incentivio_code"),
                        bundle.getString("incentivio_message")));
            } else {
                appConfigListener.onAppConfigError(new IncentivioException(1003, "Empty Response", "App configuration is empty."));
            }
        }
    };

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

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appConfigReceiver);
        // Resets the count so a later getAppConfig registers the receiver again instead of
        // assuming it is still registered.
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setAppConfigListener(AppConfigListener appConfigListener) {
        this.appConfigListener = appConfigListener;
    }

    public void getAppConfig() throws IncentivioException {
        if (appConfigListener == null) {
            throw new IncentivioException(1002, "AppConfigListener is null", "appConfigListener is not set.");
        }
        // Registers only on the first outstanding request, so several calls share one
        // registration.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appConfigReceiver,
                    new IntentFilter(Constants.BROADCAST_ACTION_APP_CONFIG));
        }
        Intent intent = new Intent(this, AppConfigIntentService.class);
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_APP_CONFIG);
        startService(intent);
    }
}
