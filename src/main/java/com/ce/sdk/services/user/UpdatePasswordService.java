/*
 * Sends a password change to UserIntentService and reports its local-broadcast reply to the
 * listener set by the bound client. updatePassword requires the listener, registers the receiver
 * for the update-password action when no request is outstanding, counts the request and starts the
 * IntentService. The receiver maps each reply to a success, a 1004 backend error or a 1003
 * empty-reply error, lowers the count, and unregisters at zero. onDestroy unregisters it and
 * resets the count.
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
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Changes the signed-in user's password; the backend checks the current one.
 */
public class UpdatePasswordService extends Service {

    private LocalBinder<? extends Service> binder;

    private UpdatePasswordListener updatePasswordListener;

    /**
     * Outstanding updatePassword calls. Registration follows this count: the receiver is added on
     * 0→1 and removed on 1→0.
     */
    private int pendingRequests;

    public UpdatePasswordService() {

    }

    private BroadcastReceiver updatePasswordBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            UpdateUserDetailsResponse response = bundle == null ? null
                    : (UpdateUserDetailsResponse) bundle.getParcelable(UserIntentService.EXTRA_UPDATE_USER_DETAILS_RESPONSE);
            if (response != null) {
                updatePasswordListener.onUpdatePasswordServiceSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                // 1004 only when the reply sets is_error and has incentivio_code; a missing
                // response or missing extras gives 1003 instead.
                updatePasswordListener.onUpdatePasswordServiceError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                updatePasswordListener.onUpdatePasswordServiceError(new IncentivioException(1003,
                        "Empty Response", "Update Password Response is not available."));
            }
            if (pendingRequests > 0) {
                pendingRequests--;
            }
            // Example: with two updates pending, the first reply leaves 1 and keeps listening; the
            // second reaches 0 and unregisters.
            if (pendingRequests == 0) {
                LocalBroadcastManager.getInstance(UpdatePasswordService.this).unregisterReceiver(updatePasswordBroadcastReceiver);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePasswordBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    public void setUpdatePasswordListener(UpdatePasswordListener updatePasswordListener) {
        this.updatePasswordListener = updatePasswordListener;
    }

    /**
     * Throws 1002 without a listener, before anything is registered or counted; the request object
     * travels to UserIntentService as an extra.
     */
    public void updatePassword(UpdatePasswordRequest updatePasswordRequest) throws IncentivioException {
        if (updatePasswordListener == null) {
            throw new IncentivioException(1002, "UpdatePasswordListener is null", "updatePasswordListener is not set.");
        }
        if (pendingRequests == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(updatePasswordBroadcastReceiver,
                    new IntentFilter(UserIntentService.ACTION_UPDATE_PASSWORD));
        }
        pendingRequests++;
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("request_tag", UserIntentService.ACTION_UPDATE_PASSWORD);
        intent.putExtra(UserIntentService.EXTRA_UPDATE_PASSWORD_REQUEST, updatePasswordRequest);
        startService(intent);
    }
}
