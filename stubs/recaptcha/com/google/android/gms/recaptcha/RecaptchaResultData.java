/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it.
 */
package com.google.android.gms.recaptcha;

/**
 * The answer of RecaptchaClient.execute: the token to send to the backend.
 */
public class RecaptchaResultData {

    private final String tokenResult;

    RecaptchaResultData(String tokenResult) {
        this.tokenResult = tokenResult;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
