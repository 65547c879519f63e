package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ce.android.base.app.IncentivioAplication;

/**
 * <h1>SignInActivity class</h1>
 * <p>
 * </p>
 * The sign-in screen of the default login flow, also the screen every sign-out and session expiry
 * returns to. It hosts SignInFragment, the password reset and the sign-up screens the way
 * AuthenticationActivity does; this activity's intent reaches SignInFragment, which reads its
 * "isSignUp" extra. With the default flow SignInFragment opens MainActivity itself on success;
 * a launch while the session is still held goes on to MainActivity at once.
 */
public class SignInActivity extends AuthenticationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AuthenticationActivity shows no screen with a session: on to the main screen, as
        // SignInFragment.loadHomePage does.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
