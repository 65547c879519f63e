/*
 * Starts a background fetch of display messages and reports its outcome once to a single listener.
 * retrieveErrorMessages registers the receiver and then starts RetrieveMessageIntentService tagged
 * with the retrieve action. The reply broadcast is mapped to success, a server-reported error
 * (1004) or an empty answer (1003). The receiver then unregisters itself after that one reply, and
 * the listener hears it only if it was set before the reply arrived.
 */
package com.ce.sdk.services.language;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.language.RetrieveMessageIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Fetches the brand's display messages in the app's language into the local ErrorMessageDb.
 */
public class RetrieveMessageService extends Service {

    /**
     * Created in onCreate and returned for every bind, so bound clients reach this instance.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * May be null; the reply is then still consumed and the receiver still unregisters.
     */
    private RetrieveMessageListener retrieveMessageListener;

    public RetrieveMessageService() {

    }

    private BroadcastReceiver retrieveMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The messages are stored whether or not anyone listens for the outcome.
            if (retrieveMessageListener != null) {
                // The success flag defaults to false, so a reply without it falls to the error
                // branches.
                if (bundle != null && bundle.getBoolean(RetrieveMessageIntentService.EXTRA_MESSAGES_RETRIEVED, false)) {
                    retrieveMessageListener.onMessageRetrieveSuccess();
                } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                    // A server-reported failure needs both is_error and incentivio_code; an
                    // is_error reply without a code falls through to the 1003 empty-response
                    // error.
                    retrieveMessageListener.onMessageRetrieveError(new IncentivioException(1004,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    retrieveMessageListener.onMessageRetrieveError(new IncentivioException(1003,
                            "Empty Response", "Error Messages Response is not available."));
                }
            }
            // Unregistering here makes the receiver one-shot, so each retrieveErrorMessages call
            // registers it again for its own reply.
            LocalBroadcastManager.getInstance(RetrieveMessageService.this).unregisterReceiver(retrieveMessageBroadcastReceiver);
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
        // Covers a service destroyed before the reply arrived, so the receiver does not outlive
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retrieveMessageBroadcastReceiver);
        super.onDestroy();
    }

    public void setRetrieveMessageListener(RetrieveMessageListener retrieveMessageListener) {
        this.retrieveMessageListener = retrieveMessageListener;
    }

    public void retrieveErrorMessages() {
        // Registered before startService so that a reply sent quickly is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(retrieveMessageBroadcastReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE));
        Intent intent = new Intent(this, RetrieveMessageIntentService.class);
        intent.putExtra("request_tag", Constants.BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE);
        startService(intent);
    }
}
