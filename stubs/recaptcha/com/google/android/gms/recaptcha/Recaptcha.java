/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it. Play services is the device's host; this stand-in lets the
 * app's code run on: a client that hands out a handle for a site key and a token per action.
 */
package com.google.android.gms.recaptcha;

import android.content.Context;

/**
 * Entry point of the reCAPTCHA API.
 */
public final class Recaptcha {

    private Recaptcha() {
    }

    /**
     * Returns a client for the given context (an Activity or the Application).
     */
    public static RecaptchaClient getClient(Context context) {
        return new RecaptchaClient();
    }
}
