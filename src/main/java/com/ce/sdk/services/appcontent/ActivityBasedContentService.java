/*
 * Bound service that sends an activity-based content request to AppContentIntentService and relays
 * the local broadcast answer to a listener. Its receiver is registered in onCreate and stays
 * registered until onDestroy, so every broadcast with that action reaches it while the service
 * lives. A listener must be set before getActivityBasedContents is called; otherwise the call
 * throws a 1002 error.
 */
package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Reports what the user did (a check-in code, a share) and hands back the messages and offers it
 * unlocked.
 */
public class ActivityBasedContentService extends Service {

    private LocalBinder<? extends Service> binder;

    private ActivityBasedContentListener activityBasedContentListener;

    private final BroadcastReceiver activityBasedContentBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no listener is set are dropped, since the receiver
            // outlives any single request.
            if (activityBasedContentListener == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            // A null bundle and a missing response both take the error path below.
            ActivityBasedContentResponse response = bundle != null
                    ? bundle.getParcelable(AppContentIntentService.ACTIVITY_BASED_CONTENT_RESPONSE_KEY) : null;
            if (response != null) {
                activityBasedContentListener.onActivityBasedContentServiceSuccess(response);
            } else {
                // AppContentService.error builds the exception from the bundle, which may be null
                // here, and from the label given.
                activityBasedContentListener.onActivityBasedContentServiceError(
                        AppContentService.error(bundle, "Activity based content"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered once for the service's whole life, so an answer is caught whenever it
        // arrives; onDestroy must unregister it.
        LocalBroadcastManager.getInstance(this).registerReceiver(activityBasedContentBroadcastReceiver,
                new IntentFilter(AppContentIntentService.ACTION_ACTIVITY_BASED_CONTENT));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(activityBasedContentBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setActivityBasedContentListener(ActivityBasedContentListener activityBasedContentListener) {
        this.activityBasedContentListener = activityBasedContentListener;
    }

    public void getActivityBasedContents(ActivityBasedContentRequest request) throws IncentivioException {
        if (activityBasedContentListener == null) {
            throw new IncentivioException(1002, "ActivityBasedContentListener is null", "ActivityBasedContentListener is not set.");
        }
        Intent intent = new Intent(this, AppContentIntentService.class);
        intent.putExtra("request_tag", AppContentIntentService.ACTION_ACTIVITY_BASED_CONTENT);
        // The request travels under Constants.EXTRA_CHECK_IN for the intent service to read.
        intent.putExtra(Constants.EXTRA_CHECK_IN, request);
        startService(intent);
    }
}
