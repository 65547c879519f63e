package com.ce.android.base.app.activity;

/**
 * <h1>SignInActivity class</h1>
 * <p>
 * </p>
 * The sign-in screen of the default login flow, also the screen every sign-out and session expiry
 * returns to. It hosts SignInFragment, the password reset and the sign-up screens the way
 * AuthenticationActivity does; this activity's intent reaches SignInFragment, which reads its
 * "isSignUp" extra. With the default flow SignInFragment opens MainActivity itself on success.
 */
public class SignInActivity extends AuthenticationActivity {
}
