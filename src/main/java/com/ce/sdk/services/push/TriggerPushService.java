/*
 * Forwards a test-push request to TriggerPushIntentService and reports the outcome through a
 * TriggerPushListener, which must be set before trigger is called. A local broadcast receiver
 * stays registered while any request is outstanding. Each reply broadcast on the send-push action
 * calls exactly one listener method and lowers the pending count. The receiver is removed when
 * that count reaches zero or when the service is destroyed.
 */
package com.ce.sdk.services.push;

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
import com.ce.sdk.core.services.push.TriggerPushIntentService;
import com.ce.sdk.domain.push.TriggerPushRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Asks the backend to send a test push message to a device.
 */
public class TriggerPushService extends Service {

    private static final String TAG = TriggerPushService.class.getSimpleName();

    /**
     * Created in onCreate around this service and returned to every client that binds.
     */
    private LocalBinder<? extends Service> binder;

    private TriggerPushListener triggerPushListener;

    /**
     * Number of trigger calls whose reply has not arrived yet. Replies are not matched to
     * requests, so any broadcast on the send-push action counts against it.
     */
    private int pendingRequests;

    public TriggerPushService() {

    }

    private BroadcastReceiver triggerPushBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Success needs an extras bundle holding a true response flag. A missing bundle or a
            // missing flag reads as false and goes to the error callback.
            if (bundle != null && bundle.getBoolean(TriggerPushIntentService.EXTRA_TRIGGER_PUSH_RESPONSE, false)) {
                triggerPushListener.onPushTriggerSuccess();
            } else {
                Log.d(TAG, "Push trigger failed : " + (bundle == null ? null : bundle.getString("incentivio_code")));
                triggerPushListener.onPushTriggerError();
            }
            // The guard keeps the count at zero or above. For example, two trigger calls raise it
            // to 2; the first reply lowers it to 1 and the receiver stays, and the second lowers
            // it to 0 and the receiver is removed.
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(TriggerPushService.this).unregisterReceiver(triggerPushBroadcastReceiver);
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
        // Drops the receiver even while replies are still due and resets the count, so later
        // replies reach no listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(triggerPushBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setTriggerPushListener(TriggerPushListener triggerPushListener) {
        this.triggerPushListener = triggerPushListener;
    }

    public void trigger(TriggerPushRequest triggerPushRequest) throws IncentivioException {
        // Checked before any registration or counting, so a failed call leaves the receiver and
        // the count unchanged.
        if (triggerPushListener == null) {
            throw new IncentivioException(1002, "TriggerPushListener is null", "triggerPushListener is not set.");
        }
        // Registers only for the first outstanding request, so overlapping triggers share one
        // registration.
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(triggerPushBroadcastReceiver,
                    new IntentFilter(Constants.BROADCAST_ACTION_SEND_PUSH));
        }
        pendingRequests++;
        Intent intent = new Intent(this, TriggerPushIntentService.class);
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_SEND_PUSH);
        intent.putExtra(TriggerPushIntentService.EXTRA_TRIGGER_PUSH_REQUEST, triggerPushRequest);
        startService(intent);
    }
}
