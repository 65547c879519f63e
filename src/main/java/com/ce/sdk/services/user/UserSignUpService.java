/*
 * Runs sign-up and access code checks through UserIntentService and delivers each reply to its own
 * listener. Both public calls check their listener, then go through newRequest, which registers
 * the shared receiver once per action (tracked in registeredActions), counts the request and tags
 * the intent; the caller adds its extras and starts the service. The receiver routes each reply by
 * its action and builds errors through toException. Once pendingReplies reaches zero, it clears
 * the action set and unregisters, so the next request registers afresh; onDestroy does the same
 * reset.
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
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates accounts and checks the access code a brand may ask for before a sign-up.
 */
public class UserSignUpService extends Service {

    private LocalBinder<? extends Service> binder;

    private UserSignUpListener userSignUpListener;

    private VerifyAccessCodeListener verifyAccessCodeListener;

    /**
     * Actions the receiver is registered for now. The same receiver is registered once per action,
     * each with its own filter, and a single unregisterReceiver call drops them all.
     */
    private final Set<String> registeredActions = new HashSet<>();

    /**
     * Requests of either kind still waiting for a reply.
     */
    private int pendingReplies;

    public UserSignUpService() {

    }

    /**
     * One receiver serves sign-up and the access code check; it stops listening once every reply has arrived.
     */
    private BroadcastReceiver signUpBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (Constants.BROADCAST_ACTION_SIGN_UP.equals(intent.getAction())) {
                SignUpResponse signUpResponse = bundle == null ? null
                        : (SignUpResponse) bundle.getParcelable(Constants.EXTRA_BROADCAST_USER_SIGN_UP);
                if (signUpResponse != null) {
                    userSignUpListener.onSignUpSuccess(signUpResponse);
                } else {
                    userSignUpListener.onSignUpError(toException(bundle,
                            "No Sign Up Response", "Sign Up Response is not available."));
                }
            } else if (UserIntentService.ACTION_VERIFY_ACCESS_CODE.equals(intent.getAction())) {
                VerifyAccessCodeResponse verifyAccessCodeResponse = bundle == null ? null
                        : (VerifyAccessCodeResponse) bundle.getParcelable(UserIntentService.EXTRA_VERIFY_ACCESS_CODE_RESPONSE);
                if (verifyAccessCodeResponse != null) {
                    verifyAccessCodeListener.onVerifyAccessCodeSuccess(verifyAccessCodeResponse);
                } else {
                    verifyAccessCodeListener.onVerifyAccessCodeError(toException(bundle,
                            "No Access Code Response", "Access Code Response is not available."));
                }
            }
            // Example: signUp then verifyAccessCode leave the count at 2 with both actions
            // registered. The first reply leaves 1; the second reaches 0, empties
            // registeredActions and unregisters both filters.
            if (--pendingReplies <= 0) {
                pendingReplies = 0;
                // The set is cleared together with unregistering, so it does not list an action
                // the receiver no longer listens for.
                registeredActions.clear();
                LocalBroadcastManager.getInstance(UserSignUpService.this).unregisterReceiver(signUpBroadcastReceiver);
            }
        }
    };

    /**
     * 1004 with the server's code and message when the reply carries one, 1003 otherwise.
     */
    private static IncentivioException toException(Bundle bundle, String code, String message) {
        // No extras at all gives the generic empty-response message instead of the caller's.
        if (bundle == null) {
            return new IncentivioException(1003, "Empty Response", "Server response is empty.");
        }
        if (bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
            return new IncentivioException(1004, bundle.getString("incentivio_code"),
                    bundle.getString("incentivio_message"));
        }
        // Also reached when is_error is set without incentivio_code.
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
        // Drops every action's registration at once; the set and the count are reset so they
        // match.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signUpBroadcastReceiver);
        registeredActions.clear();
        pendingReplies = 0;
        super.onDestroy();
    }

    public void setUserSignUpListener(UserSignUpListener userSignUpListener) {
        this.userSignUpListener = userSignUpListener;
    }

    public void setVerifyAccessCodeListener(VerifyAccessCodeListener verifyAccessCodeListener) {
        this.verifyAccessCodeListener = verifyAccessCodeListener;
    }

    /**
     * Creates the account.
     *
     * @param captchaToken the reCAPTCHA token when the brand asks for one, otherwise null
     */
    public void signUp(SignUpRequest signUpRequest, String captchaToken) throws IncentivioException {
        // Checked before newRequest, so a missing listener throws 1002 without registering or
        // counting anything.
        if (userSignUpListener == null) {
            throw new IncentivioException(1002, "UserSignUpListener is null", "userSignUpListener is not set.");
        }
        Intent intent = newRequest(Constants.BROADCAST_ACTION_SIGN_UP);
        intent.putExtra(Constants.EXTRA_USER_SIGN_UP, signUpRequest);
        // A null token is still put as an extra, as a null string.
        intent.putExtra(Constants.EXTRA_RECAPTCHA_TOKEN, captchaToken);
        startService(intent);
    }

    /**
     * Checks that the brand knows the access code.
     */
    public void verifyAccessCode(String accessCode) throws IncentivioException {
        // The same check for the access code listener, again before any registration.
        if (verifyAccessCodeListener == null) {
            throw new IncentivioException(1002, "VerifyAccessCodeListener is null", "verifyAccessCodeListener is not set.");
        }
        Intent intent = newRequest(UserIntentService.ACTION_VERIFY_ACCESS_CODE);
        intent.putExtra(UserIntentService.EXTRA_ACCESS_CODE, accessCode);
        startService(intent);
    }

    /**
     * Registers the receiver for the action before the request starts, so a fast reply is not missed.
     */
    private Intent newRequest(String action) {
        // Set.add returns false for an action already registered, so repeated requests of one kind
        // do not register the receiver again, which would deliver each reply twice.
        if (registeredActions.add(action)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(signUpBroadcastReceiver, new IntentFilter(action));
        }
        // Counted for every request, even when the action was already registered.
        pendingReplies++;
        Intent intent = new Intent(this, UserIntentService.class);
        intent.putExtra("request_tag", action);
        return intent;
    }
}
