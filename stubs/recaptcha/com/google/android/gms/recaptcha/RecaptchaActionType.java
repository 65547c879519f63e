/*
 * Stand-in for Google Play services reCAPTCHA (com.google.android.gms:play-services-recaptcha): no
 * registry reachable here serves it.
 */
package com.google.android.gms.recaptcha;

/**
 * Name of a reCAPTCHA action.
 */
public class RecaptchaActionType {

    public static final String LOGIN = "login";
    public static final String SIGNUP = "signup";
    public static final String OTHER = "other";

    final String name;

    public RecaptchaActionType(String name) {
        this.name = name;
    }
}
