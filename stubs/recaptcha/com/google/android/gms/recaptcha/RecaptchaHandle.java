/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it. A handle names the site key it was opened for.
 */
package com.google.android.gms.recaptcha;

/**
 * An open reCAPTCHA handle, from RecaptchaClient.init.
 */
public class RecaptchaHandle {

    private final String siteKey;

    RecaptchaHandle(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getSiteKey() {
        return siteKey;
    }
}
