/*
 * Runs sign-in, token refresh and sign-out through AuthenticationIntentService and relays each
 * reply to the listener of its kind. Sign-in and refresh are both sent with the sign-in action and
 * so answer on the same branch, while sign-out has its own action. newRequest keeps a
 * pending-request count and registers the receiver on the first request; the receiver unregisters
 * when the count drops back to zero, and onDestroy cleans up if requests are still pending. Each
 * public method throws a 1002 exception, before anything is counted, when the listener it will
 * answer on is not set.
 */
package com.ce.sdk.services.oauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.oauth.AuthenticationIntentService;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Signs the user in, renews the access token and signs out. Sign-in and refresh answer on the
 * {@link AuthenticationServiceListener}, sign-out on the {@link LogoutServiceListener}.
 */
public class AuthenticationService extends Service {

    private LocalBinder<? extends Service> binder;

    private AuthenticationServiceListener authenticationServiceListener;

    private LogoutServiceListener logoutServiceListener;

    /**
     * Requests sent whose reply has not yet arrived, counted together for all three kinds.
     */
    private int pendingRequests;

    public AuthenticationService() {

    }

    /**
     * One receiver serves sign-in, refresh and sign-out; it stops listening once no request is pending.
     */
    private BroadcastReceiver authenticationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Refresh replies arrive on this action too, so one callback serves both sign-in and
            // refresh.
            if (Constants.BROADCAST_ACTION_SIGN_IN.equals(intent.getAction())) {
                AuthenticationResponse authenticationResponse = bundle == null ? null
                        : (AuthenticationResponse) bundle.getParcelable(Constants.EXTRA_BROADCAST_USER_SIGN_IN);
                if (authenticationResponse != null) {
                    authenticationServiceListener.onAuthenticationServiceSuccess(authenticationResponse);
                } else {
                    authenticationServiceListener.onAuthenticationServiceError(toException(bundle,
                            "No Authentication Response", "Authentication Response is not available."));
                }
            } else if (AuthenticationIntentService.ACTION_LOGOUT.equals(intent.getAction())) {
                // Success is marked by the status-code key being present; its value is handed to
                // the listener as is.
                if (bundle != null && bundle.containsKey(AuthenticationIntentService.EXTRA_LOGOUT_STATUS_CODE)) {
                    logoutServiceListener.onLogoutServiceSuccess(
                            bundle.getInt(AuthenticationIntentService.EXTRA_LOGOUT_STATUS_CODE));
                } else {
                    logoutServiceListener.onLogoutServiceError(toException(bundle,
                            "No Logout Response", "Logout Response is not available."));
                }
            }
            // Runs after the listener for every reply on either action; a sign-in and a sign-out
            // in flight take the count 2→1→0, unregistering on the second reply.
            if (--pendingRequests == 0) {
                LocalBroadcastManager.getInstance(AuthenticationService.this).unregisterReceiver(authenticationBroadcastReceiver);
            }
        }
    };

    /**
     * 1004 with the server's code and message when the reply carries one, 1003 otherwise.
     */
    private static IncentivioException toException(Bundle bundle, String code, String message) {
        // A missing bundle ignores the caller's code and message and reports the generic
        // empty-response text.
        if (bundle == null) {
            return new IncentivioException(1003, "Empty Response", "Server response is empty.");
        }
        // is_error without incentivio_code falls through to the caller's code and message.
        if (bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"),
                    bundle.getString("incentivio_message"));
        }
        // code and message come from the caller, e.g. "No Logout Response".
        return new IncentivioException(1003, code, message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        // A count above zero means the receiver is still registered, so only then is it removed.
        if (pendingRequests > 0) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(authenticationBroadcastReceiver);
            pendingRequests = 0;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setAuthenticationServiceListener(AuthenticationServiceListener authenticationServiceListener) {
        this.authenticationServiceListener = authenticationServiceListener;
    }

    public void setLogoutServiceListener(LogoutServiceListener logoutServiceListener) {
        this.logoutServiceListener = logoutServiceListener;
    }

    /**
     * Signs in with the user's e-mail and password.
     *
     * @param captchaToken the reCAPTCHA token when the brand asks for one, otherwise null
     */
    public void requestAuthenticationToken(AuthenticationRequest authenticationRequest, String captchaToken)
            throws IncentivioException {
        // Checked before newRequest so a rejected call neither raises the count nor registers the
        // receiver.
        if (authenticationServiceListener == null) {
            throw new IncentivioException(1002, "AuthenticationServiceListener is null",
                    "authenticationServiceListener is not set.");
        }
        Intent intent = newRequest(Constants.BROADCAST_ACTION_SIGN_IN, captchaToken);
        // The sign-in request goes under EXTRA_USER_SIGN_IN; refresh uses a different extra key
        // under the same action.
        intent.putExtra(Constants.EXTRA_USER_SIGN_IN, authenticationRequest);
        startService(intent);
    }

    /**
     * Renews the access token with the refresh token of the session.
     *
     * @param captchaToken the reCAPTCHA token when the brand asks for one, otherwise null
     */
    public void refreshAuthenticationToken(RefreshAuthenticationRequest refreshAuthenticationRequest,
                                           String captchaToken) throws IncentivioException {
        if (authenticationServiceListener == null) {
            throw new IncentivioException(1002, "AuthenticationServiceListener is null",
                    "authenticationServiceListener is not set.");
        }
        Intent intent = newRequest(Constants.BROADCAST_ACTION_SIGN_IN, captchaToken);
        // Same sign-in action as requestAuthenticationToken; only this extra key sets the request
        // apart.
        intent.putExtra(AuthenticationIntentService.EXTRA_REFRESH_REQUEST, refreshAuthenticationRequest);
        startService(intent);
    }

    /**
     * Ends the session of the current access token on the backend.
     */
    public void requestLogout() throws IncentivioException {
        if (logoutServiceListener == null) {
            throw new IncentivioException(1002, "LogoutServiceListener is null", "logoutServiceListener is not set.");
        }
        // Sign-out carries no reCAPTCHA token, so that extra is put as null.
        startService(newRequest(AuthenticationIntentService.ACTION_LOGOUT, null));
    }

    /**
     * Registers the receiver before the request starts, so a fast reply is not missed.
     */
    private Intent newRequest(String action, String captchaToken) {
        // Post-increment means only the call that finds the count at 0 registers, so repeated
        // requests do not register twice.
        if (pendingRequests++ == 0) {
            IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION_SIGN_IN);
            filter.addAction(AuthenticationIntentService.ACTION_LOGOUT);
            LocalBroadcastManager.getInstance(this).registerReceiver(authenticationBroadcastReceiver, filter);
        }
        Intent intent = new Intent(this, AuthenticationIntentService.class);
        intent.putExtra("request_tag", action);
        // Put even when null, as it is for sign-out.
        intent.putExtra(Constants.EXTRA_RECAPTCHA_TOKEN, captchaToken);
        return intent;
    }
}
