/*
 * Reads and updates the signed-in user's account through UserIntentService and delivers the
 * replies to one UserManagementListener. All three public calls go through newRequest, which
 * checks the listener, counts the request and, on the first outstanding request, registers a
 * single receiver for all three actions; the caller then adds its extras and starts the
 * IntentService. The receiver tells a details read from the two update kinds by the broadcast
 * action and maps missing responses through toException. It unregisters once pendingReplies falls
 * to zero; onDestroy unregisters only if replies are still pending.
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

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.user.UserIntentService;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Reads and updates the signed-in user's account details; the results arrive on the
 * {@link UserManagementListener}.
 */
public class UserManagementService extends Service {

    private LocalBinder<? extends Service> binder;

    private UserManagementListener userManagementListener;

    /**
     * Requests of any of the three kinds still awaiting a reply; the receiver is registered while
     * this is above zero.
     */
    private int pendingReplies;

    public UserManagementService() {

    }

    /**
     * One receiver serves the read and both updates; it stops listening once no reply is pending.
     */
    private BroadcastReceiver userManagementBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The action picks the reply type. The details read carries a UserDetailsResponse,
            // while both update actions (plain and image URL) carry an UpdateUserDetailsResponse
            // and share the update callbacks.
            if (Constants.BROADCAST_ACTION_GET_USER_ACC_DETAILS.equals(intent.getAction())) {
                UserDetailsResponse userDetailsResponse = bundle == null ? null
                        : (UserDetailsResponse) bundle.getParcelable(UserIntentService.EXTRA_USER_DETAILS_RESPONSE);
                if (userDetailsResponse != null) {
                    userManagementListener.onGetUserDetailsSuccess(userDetailsResponse);
                } else {
                    userManagementListener.onGetUserDetailsError(toException(bundle,
                            "No User Details Response", "User Details Response is not available."));
                }
            } else if (intent.getAction() != null) {
                UpdateUserDetailsResponse updateUserDetailsResponse = bundle == null ? null
                        : (UpdateUserDetailsResponse) bundle.getParcelable(UserIntentService.EXTRA_UPDATE_USER_DETAILS_RESPONSE);
                if (updateUserDetailsResponse != null) {
                    userManagementListener.onUpdateUserDetailsSuccess(updateUserDetailsResponse);
                } else {
                    userManagementListener.onUpdateUserDetailsError(toException(bundle,
                            "No Update User Details Response", "Update User Details Response is not available."));
                }
            }
            // Decrement, then clamp: a reply arriving with nothing counted would take the count to
            // -1, so it is reset to 0 before unregistering.
            if (--pendingReplies <= 0) {
                pendingReplies = 0;
                LocalBroadcastManager.getInstance(UserManagementService.this).unregisterReceiver(userManagementBroadcastReceiver);
            }
        }
    };

    /**
     * 1004 with the server's code and message when the reply carries one, 1003 otherwise.
     */
    private static IncentivioException toException(Bundle bundle, String code, String message) {
        // A reply with no extras gets the generic empty-response message, not the caller's code
        // and message.
        if (bundle == null) {
            return new IncentivioException(1003, "Empty Response", "Server response is empty.");
        }
        if (bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"),
                    bundle.getString("incentivio_message"));
        }
        // Example: a bundle with is_error true but no incentivio_code still ends here, as 1003
        // with the caller's code and message.
        return new IncentivioException(1003, code, message);
    }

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
        // Unregisters only while replies are pending, since at zero the receiver has already been
        // unregistered by the last reply.
        if (pendingReplies > 0) {
            pendingReplies = 0;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userManagementBroadcastReceiver);
        }
        super.onDestroy();
    }

    public void setUserManagementListener(UserManagementListener userManagementListener) {
        this.userManagementListener = userManagementListener;
    }

    /**
     * Reads the signed-in user's account details.
     */
    public void getUserAccountDetails() throws IncentivioException {
        // If newRequest throws 1002, no service is started.
        startService(newRequest(Constants.BROADCAST_ACTION_GET_USER_ACC_DETAILS));
    }

    /**
     * Replaces the signed-in user's account details with the given ones.
     */
    public void updateUserAccountDetails(UpdateUserDetailsRequest updateUserDetailsRequest) throws IncentivioException {
        Intent intent = newRequest(Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS);
        intent.putExtra(Constants.EXTRA_USER_MANAGEMENT, updateUserDetailsRequest);
        startService(intent);
    }

    /**
     * Stores the URL of an uploaded profile image in the account details, keeping the rest.
     */
    public void updateUserAccountDetailsForImageUrl(String imageUrl) throws IncentivioException {
        // Uses its own action; the receiver still sends the reply to the update callbacks through
        // its non-null-action branch.
        Intent intent = newRequest(Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE);
        intent.putExtra(UserIntentService.EXTRA_IMAGE_URL, imageUrl);
        startService(intent);
    }

    /**
     * Throws 1002 when no listener is set; otherwise registers the receiver for the replies before
     * the request starts, so a fast reply is not missed.
     */
    private Intent newRequest(String action) throws IncentivioException {
        if (userManagementListener == null) {
            throw new IncentivioException(1002, "UserManagementListener is null", "userManagementListener is not set.");
        }
        // The post-increment compares the count before this request, so only the first outstanding
        // request registers and the receiver is never added twice. Example: 0→1 registers, 1→2
        // does not.
        if (pendingReplies++ == 0) {
            // One filter covers all three actions, so one registration serves any mix of pending
            // reads and updates.
            IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_GET_USER_ACC_DETAILS);
            filter.addAction(Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS);
            filter.addAction(Constants.BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE);
            LocalBroadcastManager.getInstance(this).registerReceiver(userManagementBroadcastReceiver,
                    filter);
        }
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("request_tag", action);
        return intent;
    }
}
