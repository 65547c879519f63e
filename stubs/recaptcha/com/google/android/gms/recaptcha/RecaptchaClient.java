/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it. The tasks it returns are already complete. A token has the
 * form "fake-recaptcha-token:<site key>:<action>", which the backend stand-in accepts.
 */
package com.google.android.gms.recaptcha;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Client: init gives a handle, execute gives a token, close frees the handle.
 */
public class RecaptchaClient {

    private static final String TAG = RecaptchaClient.class.getSimpleName();

    /** Prefix of every token this stand-in hands out. */
    private static final String TOKEN_PREFIX = "fake-recaptcha-token";

    RecaptchaClient() {
    }

    /**
     * Opens a handle for the site key.
     */
    public Task<RecaptchaHandle> init(String siteKey) {
        Log.d(TAG, "init: " + siteKey);
        return Tasks.forResult(new RecaptchaHandle(siteKey));
    }

    /**
     * Answers a token for the action, bound to the handle's site key.
     */
    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        String token = TOKEN_PREFIX + ":" + handle.getSiteKey() + ":" + action.actionType.name;
        Log.d(TAG, "execute: " + token);
        return Tasks.forResult(new RecaptchaResultData(token));
    }

    /**
     * Closes the handle; answers true.
     */
    public Task<Boolean> close(RecaptchaHandle handle) {
        Log.d(TAG, "close: " + handle.getSiteKey());
        return Tasks.forResult(Boolean.TRUE);
    }
}
