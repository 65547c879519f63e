/*
 * Starts a password reset through UserIntentService and relays its local-broadcast reply to one
 * listener. A bound client takes the service from the LocalBinder, sets the listener, then calls
 * requestResetPassword, which registers the receiver for the reset action, counts the request and
 * starts the IntentService with the request attached. Each reply with that action becomes a
 * success or error callback and lowers the count. The receiver is unregistered when the count
 * reaches zero or the service is destroyed.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.UserIntentService;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Asks the backend to start a password reset for an e-mail address (no sign-in needed).
 */
public class RequestPasswordResetRequestService extends Service {

    private LocalBinder<? extends Service> binder;

    private RequestPasswordResetRequestListener requestPasswordResetRequestListener;

    /**
     * Requests started but not yet answered; the receiver stays registered while this is above
     * zero. Example: two calls go 0→1 (registers) and 1→2; the first reply brings it back to 1,
     * and the second brings it to 0 and unregisters.
     */
    private int pendingRequests;

    public RequestPasswordResetRequestService() {

    }

    private BroadcastReceiver passwordResetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A reply without extras gives a null response and falls through to the 1003 branch
            // below.
            UpdateUserDetailsResponse response = bundle == null ? null
                    : (UpdateUserDetailsResponse) bundle.getParcelable(UserIntentService.EXTRA_UPDATE_USER_DETAILS_RESPONSE);
            if (response != null) {
                requestPasswordResetRequestListener.onRequestPasswordResetRequestSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                // Reached only when the reply sets is_error and carries incentivio_code; the
                // backend's code and message become a 1004 error.
                requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                requestPasswordResetRequestListener.onRequestPasswordResetRequestError(new IncentivioException(1003,
                        "Empty Response", "Password Reset Response is not available."));
            }
            // The guard keeps the count from going below zero when a reply arrives that no request
            // here counted.
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(RequestPasswordResetRequestService.this)
                        .unregisterReceiver(passwordResetBroadcastReceiver);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(passwordResetBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setRequestPasswordResetRequestListener(RequestPasswordResetRequestListener listener) {
        this.requestPasswordResetRequestListener = listener;
    }

    public void requestResetPassword(RequestPasswordResetRequest requestPasswordResetRequest) throws IncentivioException {
        // Checked before anything is registered or counted, so a 1002 here leaves the service's
        // state unchanged.
        if (requestPasswordResetRequestListener == null) {
            throw new IncentivioException(1002, "RequestPasswordResetRequestListener is null",
                    "requestPasswordResetRequestListener is not set.");
        }
        // The receiver is registered before startService so a quick reply is not missed. It is
        // registered only for the first outstanding request, so it is not added twice.
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(passwordResetBroadcastReceiver,
                    new IntentFilter(UserIntentService.ACTION_PASSWORD_RESET_REQUEST));
        }
        pendingRequests++;
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("request_tag", UserIntentService.ACTION_PASSWORD_RESET_REQUEST);
        intent.putExtra(UserIntentService.EXTRA_PASSWORD_RESET_REQUEST, requestPasswordResetRequest);
        startService(intent);
    }
}
