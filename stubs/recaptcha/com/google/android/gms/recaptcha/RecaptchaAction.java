/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it.
 */
package com.google.android.gms.recaptcha;

/**
 * The action a token is asked for.
 */
public class RecaptchaAction {

    final RecaptchaActionType actionType;

    public RecaptchaAction(RecaptchaActionType actionType) {
        this.actionType = actionType;
    }
}
