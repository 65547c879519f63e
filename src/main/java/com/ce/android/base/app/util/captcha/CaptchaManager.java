package com.ce.android.base.app.util.captcha;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * Gets reCAPTCHA tokens for the requests the app configuration protects (sign in, sign up,
 * payments, gift cards): a handle is opened for the configuration's site key, a token is asked
 * for each request, and the handle is closed when the screen is done. A failure answers null, so
 * the caller goes on without a token instead of waiting.
 */
public final class CaptchaManager {

    private static final String TAG = CaptchaManager.class.getSimpleName();

    private CaptchaManager() {
    }

    /**
     * Opens a reCAPTCHA handle for the site key.
     *
     * @param context  The context.
     * @param siteKey  The site key (the configuration's key id).
     * @param listener Told the handle, or null on failure.
     */
    public static void initCaptcha(Context context, String siteKey, final CaptchaListener.onCaptchaInitListener listener) {
        Recaptcha.getClient(context).init(siteKey)
                .addOnSuccessListener(listener::onCaptchaInit)
                .addOnFailureListener(e -> {
                    Log.d(TAG, "reCAPTCHA init failed: " + e.getMessage());
                    listener.onCaptchaInit(null);
                });
    }

    /**
     * Asks a token for a request.
     *
     * @param context  The context.
     * @param handle   The handle from {@link #initCaptcha}.
     * @param listener Told the token, or null on failure.
     */
    public static void getCaptchaToken(Context context, RecaptchaHandle handle, final CaptchaListener.onCaptchaTokenListener listener) {
        RecaptchaAction action = new RecaptchaAction(new RecaptchaActionType(RecaptchaActionType.OTHER));
        Recaptcha.getClient(context).execute(handle, action)
                .addOnSuccessListener(resultData -> listener.onCaptchaToken(resultData.getTokenResult()))
                .addOnFailureListener(e -> {
                    Log.d(TAG, "reCAPTCHA token failed: " + e.getMessage());
                    listener.onCaptchaToken(null);
                });
    }

    /**
     * Closes a handle.
     *
     * @param context The context.
     * @param handle  The handle from {@link #initCaptcha}.
     */
    public static void closeCaptcha(Context context, RecaptchaHandle handle) {
        Recaptcha.getClient(context).close(handle)
                .addOnCompleteListener(task -> Log.d(TAG, "reCAPTCHA handle closed: " + task.isSuccessful()));
    }
}
