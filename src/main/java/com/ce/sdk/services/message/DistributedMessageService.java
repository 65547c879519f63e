/*
 * Sends distributed-message load and status-update requests to DistributedMessageIntentService and
 * routes each reply broadcast to the listener of its kind. The receiver is registered once in
 * onCreate for both actions and unregistered in onDestroy, so it listens for the whole life of the
 * service rather than per request. Each public request method throws a 1002 exception when its
 * listener is unset, and otherwise start packs the action as request_tag together with the
 * Parcelable request. A parcelable response in the reply means success; anything else becomes an
 * error built by error.
 */
package com.ce.sdk.services.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.message.DistributedMessageIntentService;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Loads a distributed message and changes its status. The result goes to the listener set for that
 * kind; a reply that arrives while no such listener is set is dropped.
 */
public class DistributedMessageService extends Service {

    private LocalBinder<? extends Service> binder;

    private DistributedMessageListener distributedMessageListener;

    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener;

    /**
     * The broadcast action picks the branch; an action matching neither constant is ignored.
     */
    private final BroadcastReceiver messageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (DistributedMessageIntentService.ACTION_MESSAGE_DETAIL.equals(intent.getAction())) {
                // The listener may have been cleared after the request was sent; the reply is then
                // discarded with no callback.
                if (distributedMessageListener == null) {
                    return;
                }
                // A null extras bundle is treated like a missing response and goes to the error
                // path.
                DistributedMessageResponse response = bundle != null
                        ? bundle.getParcelable(DistributedMessageIntentService.MESSAGE_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedMessageListener.onDistributedMessageServiceSuccess(response);
                } else {
                    // The label only shows in the 1003 message, e.g. "Message response is empty."
                    distributedMessageListener.onDistributedMessageServiceError(error(bundle, "Message"));
                }
            } else if (DistributedMessageIntentService.ACTION_MESSAGE_STATUS.equals(intent.getAction())) {
                if (distributedMessageUpdateStatusListener == null) {
                    return;
                }
                MessageStatusUpdateResponse response = bundle != null
                        ? bundle.getParcelable(DistributedMessageIntentService.MESSAGE_STATUS_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusSuccess(response);
                } else {
                    distributedMessageUpdateStatusListener.onDistributedMessageUpdateStatusError(error(bundle, "Message status"));
                }
            }
        }
    };

    /**
     * 1004 for an error the server reported (its code and message), 1003 for an empty answer.
     */
    private static IncentivioException error(Bundle bundle, String what) {
        // Both is_error and incentivio_code must be present; is_error alone yields the generic
        // empty-response error.
        if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message"));
        }
        // what is prefixed, so "Message status" gives "Message status response is empty."
        return new IncentivioException(1003, "Empty Response", what + " response is empty.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // One filter holding both actions lets a single receiver serve both request kinds.
        IntentFilter filter = new IntentFilter(DistributedMessageIntentService.ACTION_MESSAGE_DETAIL);
        filter.addAction(DistributedMessageIntentService.ACTION_MESSAGE_STATUS);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDistributedMessageListener(DistributedMessageListener distributedMessageListener) {
        this.distributedMessageListener = distributedMessageListener;
    }

    public void setDistributedMessageUpdateStatusListener(DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener) {
        this.distributedMessageUpdateStatusListener = distributedMessageUpdateStatusListener;
    }

    public void getDistributedMessage(DistributedMessageRequest request) throws IncentivioException {
        // Checked up front so the request is only started when a listener is set to hear its
        // reply; nothing is sent when this throws.
        if (distributedMessageListener == null) {
            throw new IncentivioException(1002, "DistributedMessageListener is null", "DistributedMessageListener is not set.");
        }
        start(DistributedMessageIntentService.ACTION_MESSAGE_DETAIL, request);
    }

    public void updateDistributedMessageStatus(DistributedMessageStatusUpdateRequest request) throws IncentivioException {
        // Same guard for the status listener; the load listener is not needed for this call.
        if (distributedMessageUpdateStatusListener == null) {
            throw new IncentivioException(1002, "DistributedMessageUpdateStatusListener is null", "DistributedMessageUpdateStatusListener is not set.");
        }
        start(DistributedMessageIntentService.ACTION_MESSAGE_STATUS, request);
    }

    /**
     * The action is sent as request_tag, and the receiver expects the reply back on that same
     * action; the request must be Parcelable to travel in the extras.
     */
    private void start(String requestTag, Parcelable request) {
        Intent intent = new Intent(this, DistributedMessageIntentService.class);
        intent.putExtra("request_tag", requestTag);
        intent.putExtra(DistributedMessageIntentService.EXTRA_MESSAGE_REQUEST, request);
        startService(intent);
    }
}
