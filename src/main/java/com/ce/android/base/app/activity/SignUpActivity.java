package com.ce.android.base.app.activity;

import android.os.Bundle;

/**
 * <h1>SignUpActivity class</h1>
 * <p>
 * </p>
 * The sign-up screen opened from the start screen. It hosts SignUpFragment, and the sign-in and
 * password reset screens it links to, the way AuthenticationActivity does.
 */
public class SignUpActivity extends AuthenticationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AuthenticationActivity opens the screen this extra names.
        getIntent().putExtra(FragmentHostActivity.AUTHENTICATION_KEY, "SIGN_UP");
        super.onCreate(savedInstanceState);
    }
}
