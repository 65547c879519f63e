/*
 * Hosts the sign-in, sign-up and password-reset fragments in one container and hands a successful
 * sign-in back to its caller as an activity result. onCreate reads the AUTHENTICATION_KEY extra
 * and loads the sign-up or sign-in fragment, but only when the application holds no authentication
 * session. Every fragment it creates gets the same status listener. That listener moves between
 * screens when a fragment asks for a link. On sign-in success it broadcasts locally, sets
 * RESULT_OK and finishes. Starting and finishing activities from here are wrapped with the up and
 * back screen transitions from CommonUtils.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;

/**
 * <h1>AuthenticationActivity class</h1>
 * <p>
 * </p>
 * The main use of this activity is to host the login and SignUp fragments
 */
public class AuthenticationActivity extends CustomActionBarActivity {

    /**
     * Application singleton, read in onCreate to check for an existing authentication session.
     */
    private IncentivioAplication incentivioAplication;
    /**
     * Screen requested through the AUTHENTICATION_KEY extra. "SIGN_UP" in any case selects
     * sign-up, and any other value or none selects sign-in.
     */
    protected String authenticationType;

    /**
     * True until onCreate has loaded a first fragment. It stays true when a session already
     * exists, and the open methods branch on it.
     */
    private boolean isFirstTime;

    /**
     * Shared by all three fragments, which report results and request screen changes through it.
     * Every fragment that is created or found by tag is given this instance.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {

        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType,
                                        boolean processSuccessful, boolean isForgotPasswordRequest) {
            switch (processType) {
                case SIGN_IN:
                    // A failed sign-in leaves the screen as it is. On success, local receivers of
                    // "open_sign_in_success" are notified first, then Authentication=true is
                    // returned with RESULT_OK and the activity closes.
                    if (processSuccessful) {
                        Intent intent = new Intent().setAction("open_sign_in_success");
                        LocalBroadcastManager.getInstance(AuthenticationActivity.this).sendBroadcast(intent);
                        /* return the authentication result to the caller */
                        Intent data = new Intent();
                        data.putExtra("Authentication", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                case SIGN_UP:
                    // After a successful sign-up the sign-in fragment replaces it. The fragment's
                    // forgot-password flag becomes the sign-in fragment's "isSignUp" argument.
                    if (processSuccessful) {
                        openSignInFragment(isForgotPasswordRequest);
                    }

                    break;
            }
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            // Maps each link to a screen. The two forgot-password links differ only in which
            // screen the reset fragment returns to, with true meaning sign-up. Other link types
            // are ignored.
            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(true);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fields are set at construction rather than in onCreate, so every new instance, including one
     * recreated by the system, starts with isFirstTime true and no requested type.
     */
    public AuthenticationActivity() {
        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        authenticationType = null;
        isFirstTime = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_authentication);
        /* load the title */
        mTitle = getTitle();
        /* configure the action bar */
        setActionbar();
        // The up indicator is set again after setActionbar, this time with the custom back-button
        // drawable.
        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeAsUpIndicator(R.drawable.selector_back_button);
        }

        /* retrieve the intent extra data */
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle or key leaves authenticationType null, which falls through to
        // the sign-in screen below.
        if (null != bundle && bundle.containsKey("AUTHENTICATION_KEY")) {
            authenticationType = bundle.getString("AUTHENTICATION_KEY");
        }

        /* show the requested screen only if the user is not authenticated yet */

        if (null == incentivioAplication.getAuthenticationSession()) {
            // equalsIgnoreCase lets "sign_up" or "Sign_Up" select sign-up as well. The final
            // branch covers null and unknown values.
            if (null != authenticationType && authenticationType.equalsIgnoreCase("SIGN_IN")) {
                openSignInFragment(false);
            } else if (null != authenticationType && authenticationType.equalsIgnoreCase("SIGN_UP")) {
                openSignUpFragment();
            } else {
                openSignInFragment(false);
            }
            // Reached only when no session exists; with a session, no fragment is loaded here.
            isFirstTime = false;
        }
    }

    @Override
    public void setActionbar() {
        ActionBar actionBar = getActionBar();
        // Without an action bar only a verbose log line is written. onCreate guards its own later
        // action bar calls with a separate null check.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            /* disable the application bar logo */
            actionBar.setIcon(R.color.transparent);
            CommonUtils.centerActionBarTitle(this, 55);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
        } else {
            Log.v(getClass().getSimpleName(), "Unable to load the actionbar.");
        }
    }

    /**
     * Shows sign-in unless a fragment tagged "SignInFragment" already exists, in which case only
     * the listener is reattached, with no transaction and no title change. The flag is stored as
     * the fragment's "isSignUp" argument.
     */
    public void openSignInFragment(boolean isInitiateForgotPasswordProcess) {
        FragmentManager fragmentManager = getFragmentManager();
        SignInFragment signInFragment = (SignInFragment)fragmentManager.findFragmentByTag("SignInFragment");
        if (null == signInFragment) {
            signInFragment = new SignInFragment();
            signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSignUp",isInitiateForgotPasswordProcess);
            signInFragment.setArguments(bundle);

            if (isFirstTime) {
                // replace removes whatever fragment is in sign_in_container, so only one screen is
                // attached at a time. commitAllowingStateLoss lets this run even after the
                // activity state has been saved, though the change is then missing from that saved
                // state.
                fragmentManager.beginTransaction()
                        .replace(R.id.sign_in_container, signInFragment, "SignInFragment")
                        .commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.sign_in_container, signInFragment, "SignInFragment")
                        .commitAllowingStateLoss();
            }
            this.setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
        } else {
            // A fragment found by tag, such as one the FragmentManager restored after recreation,
            // is given this activity's listener so its reports reach the current instance.
            signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        }
    }

    /**
     * Uses the same find-or-create pattern as sign-in but passes no arguments. It commits with
     * commit(), which throws if called after the activity state is saved.
     */
    private void openSignUpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        SignUpFragment signUpFragment = (SignUpFragment)fragmentManager.findFragmentByTag("SignUpFragment");
        if (null == signUpFragment) {
            signUpFragment = new SignUpFragment();
            signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            if (isFirstTime) {
                fragmentManager.beginTransaction()
                        .replace(R.id.sign_in_container, signUpFragment, "SignUpFragment")
                        .commit();
            } else {
                fragmentManager.beginTransaction()
                        .replace(R.id.sign_in_container, signUpFragment, "SignUpFragment")
                        .commit();
            }
            this.setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
        } else {
            signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        }
    }

    /**
     * Creates the reset fragment only when none is tagged; an existing one is left untouched,
     * including its listener. The value under "req_pwd_reset_frg_key_return_frg" names the screen
     * to return to: sign-up when isSignUpRequest is true, otherwise sign-in.
     */
    private void openResetPasswordFragment(boolean isSignUpRequest) {
        FragmentManager fragmentManager = getFragmentManager();
        RequestPasswordResetFragment requestPasswordResetFragment = (RequestPasswordResetFragment)fragmentManager.findFragmentByTag("RequestPasswordResetFragment");
        if (null == requestPasswordResetFragment) {
            requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle bundle = new Bundle();
            if (isSignUpRequest) {
                bundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                bundle.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_in");
            }
            requestPasswordResetFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.sign_in_container, requestPasswordResetFragment, "RequestPasswordResetFragment")
                    .commit();
            this.setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, not only home/up, closes the activity through onBackPressed before the
        // superclass handles it.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Both start overrides run the slide-up transition right after launching, so every screen
     * opened from here animates the same way.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Back closes the whole activity instead of returning to an earlier fragment; no transaction
     * here is added to the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The back transition is applied in finish, so it also runs on the sign-in success path and
     * from onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
