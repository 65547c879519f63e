/*
 * Runs the sign-in, sign-up, guest and password-reset screens that an order needs before checkout,
 * swapping fragments into one container and returning a result to the caller. onCreate reads the
 * status and redirect extras to choose the first screen. Fragment callbacks arrive through three
 * listener objects, which open the next screen or end the activity. The fields isAuthenticated,
 * isComingFromSignUp and redirectType are shared by those listeners and decide whether a
 * successful sign-in returns at once or first shows the more-info screen. Every exit goes through
 * finish(), with RESULT_OK from sendSuccessResponse or RESULT_CANCELED from onBackPressed, and
 * both carry the authentication status extra.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fcm.GCMRegistrationIntentService;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.GuestDetailsFragment;
import com.ce.android.base.app.fragment.GuestOrSignUpFragment;
import com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;

/**
 * Class for showing Login and register option while placing order
 */
public class OrderAuthenticationActivity extends Activity {

    /**
     * Key for the boolean read in onCreate as the caller's starting status and written back into
     * every result intent.
     */
    public static final String EXTRA_ORDER_AUTHENTICATION_STATUS = "extra_order_authentication_status";
    /**
     * Key for the int read in onCreate only when the starting status is false; the values 1 and 2
     * below choose the first screen, and a missing extra leaves redirectType at 0.
     */
    public static final String EXTRA_REDIRECT_TYPE = "extra_order_redirect_type";
    /**
     * Together with sign-up (2), a redirect value that makes a successful sign-in return
     * immediately instead of opening the more-info screen.
     */
    public static final int EXTRA__VALUE_SIGN_IN = 1;
    public static final int EXTRA__VALUE_SIGN_UP = 2;
    private TextView activityTitle;
    /**
     * Set once sign-up succeeds, and never reset; the next successful sign-in then returns without
     * the more-info screen, whatever redirectType is.
     */
    private boolean isComingFromSignUp = false;
    /**
     * Starts from the caller's extra, becomes true on either sign-in path, and is the status
     * placed in every result.
     */
    private boolean isAuthenticated = false;
    /**
     * Stays 0 when the caller's status is true, since the extra is then not read; 0 acts like a
     * sign-up redirect in onCreate but leads to the more-info screen after sign-in.
     */
    private int redirectType = 0;

    /**
     * Attached only to the more-info fragment; its done button ends the flow with RESULT_OK.
     */
    private OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener = new OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener() {
        @Override
        public void onDoneButtonClicked() {
            sendSuccessResponse();
        }
    };

    /**
     * Attached only to the guest details fragment. Nothing on the guest path sets isAuthenticated,
     * so a guest who began unauthenticated returns RESULT_OK with status false.
     */
    private GuestDetailsFragment.GuestContinueListener guestContinueListener = new GuestDetailsFragment.GuestContinueListener() {
        @Override
        public void onContinueButtonClicked() {
            // The event is logged only for brands with the Facebook event manager switched on; the
            // result is sent either way.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                FacebookEventManager.getInstance().logCompleteRegistrationEvent(OrderAuthenticationActivity.this, "Guest User");
            }
            //As guest user is continuing no more info screen - returning the result directly
            sendSuccessResponse();
        }
    };

    /**
     * Handles callbacks from the sign-in, sign-up, reset-password and more-info fragments. Unlike
     * authTypeSelectedListener, it reacts to process results and to the sign-up screen's
     * forgot-password link, but not to the guest link types.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean status, boolean isFromSignUpFrg) {
            // A failed process, or a process type other than SIGN_IN and SIGN_UP, falls through
            // with no change.
            switch (processType) {
                case SIGN_IN:
                    if (status) {
                        isAuthenticated = true;
                        // A local broadcast, so only receivers in this app's process see it; it is
                        // sent before the activity decides whether to finish.
                        Intent intent = new Intent().setAction("open_sign_in_success");
                        LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);
                        // Example: the caller sent no redirect (0), and the user signs up and then
                        // signs in. isComingFromSignUp is true, so the result returns without more
                        // info. Push registration below still runs after sendSuccessResponse,
                        // because finish() does not end this method; it uses the application
                        // context rather than the finishing activity.
                        if (isComingFromSignUp) {
                            //User is signed up and then signed in - enough to send the info
                            sendSuccessResponse();
                        } else {
                            //coming from sign in - if redirected for sign in or sign up directly return back else open more info fragment
                            if (redirectType == EXTRA__VALUE_SIGN_UP || redirectType == EXTRA__VALUE_SIGN_IN) {
                                // Example: a redirect of 1 or 2 from the caller means a signed-in
                                // user goes straight back with RESULT_OK and status true.
                                sendSuccessResponse();
                            } else {
                                //more info fragment to be displayed
                                openMoreInformationFragment();
                            }
                        }
                        // registered user has logged in: register the device for push when wanted.
                        GCMRegistrationIntentService.registerAfterSignIn(getApplicationContext());
                    }
                    break;
                case SIGN_UP:
                    if (status) {
                        // Must be set before the sign-in screen opens, so that the next sign-in
                        // success takes the direct-return branch.
                        isComingFromSignUp = true;
                        // The flag travels to the sign-in fragment as its "isSignUp" argument.
                        openSignInFragment(isFromSignUpFrg);
                    }
                    break;
            }
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType type) {
            // Link types not listed here, such as GUEST, are ignored by this listener.
            switch (type) {
                case SIGN_IN:
                    //load SignInFragment
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    //load SignUpFragment
                    openSignUpFragment();
                    break;

                // The flag only chooses which return-screen value goes into the reset fragment's
                // arguments.
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(true);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;
            }
        }
    };

    /**
     * Given only to the guest-or-sign-up chooser. Its isProcessSuccessful does nothing; a sign-in
     * from the chooser is handled through the SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE link type below.
     */
    BaseFragment.BaseFragmentStatusListener authTypeSelectedListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType type, boolean result, boolean isFromSignUpFrg) {

        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType type) {
            // This switch has no case for the sign-up screen's forgot-password link, so that link
            // type does nothing here.
            switch (type) {
                case SIGN_IN:
                    //load SignInFragment
                    openSignInFragment(false);
                    break;

                case SIGN_UP:
                    //load SignUpFragment
                    openSignUpFragment();
                    break;

                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;

                // Guest details is reached only through this listener, and it reports back through
                // guestContinueListener.
                case GUEST:
                    //load GuestDetailsFragment
                    openGuestDetailsFragment();
                    break;

                // Same steps as a plain sign-in success, except that isComingFromSignUp is not
                // checked, so only redirectType decides between returning now and showing more
                // info.
                case SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE:
                    isAuthenticated = true;
                    Intent intent = new Intent().setAction("open_sign_in_success");
                    LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);
                    //coming from sign in - if redirected for sign in or sign up directly return back else open more info fragment
                    if (redirectType == EXTRA__VALUE_SIGN_UP || redirectType == EXTRA__VALUE_SIGN_IN) {
                        sendSuccessResponse();
                    } else {
                        //more info fragment to be displayed
                        openMoreInformationFragment();
                    }

                    // registered user has logged in: register the device for push when wanted.
                    GCMRegistrationIntentService.registerAfterSignIn(getApplicationContext());
                    break;
            }
        }
    };

    /**
     * The status extra is isAuthenticated at call time: true after a sign-in, otherwise the
     * caller's original value.
     */
    private void sendSuccessResponse() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The tag check keeps a second call from replacing a more-info screen that is already present,
     * and it also skips the title update in that case. commitAllowingStateLoss lets this run from
     * a callback that arrives after the activity state was saved.
     */
    private void openMoreInformationFragment() {
        android.app.FragmentManager frgManager = getFragmentManager();
        Fragment frg = frgManager.findFragmentByTag("order_auth_more_info_frg_tag");
        if (frg == null) {
            OrderAuthenticationMoreFragment orderAuthenticationMoreFragment = new OrderAuthenticationMoreFragment();
            orderAuthenticationMoreFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            orderAuthenticationMoreFragment.setOrderAuthenticationMoreInfoListener(orderAuthenticationMoreInfoListener);
            // Not added to the back stack; back leaves the activity anyway, because onBackPressed
            // finishes it.
            frgManager.beginTransaction().replace(R.id.activity_order_authentication_container, orderAuthenticationMoreFragment, "order_auth_more_info_frg_tag").commitAllowingStateLoss();
            activityTitle.setText(getResources().getString(R.string.order_authentication_more_info_text));
            // Brand setting: drops the view's all-caps styling and rewrites the title through
            // convertToCamelCase. The same block repeats for the chooser, guest and reset titles.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String title = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(title);
            }
        }
    }

    /**
     * The starting screen depends only on the two extras. A true status opens more info. Otherwise
     * redirect 1 opens sign-in, while 2 or a missing extra opens the chooser when guest checkout
     * is enabled, or sign-up when it is not. Any other redirect value shows no fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authentication);

        // Hiding default Action Bar
        if (getActionBar() != null) {
            // The layout supplies its own back button and title view, so the platform action bar
            // is hidden when present.
            getActionBar().hide();
        }

        // back button for support action bar
        ImageButton btnBack = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        // The custom back button goes through onBackPressed, so it always cancels the whole flow.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must be assigned before the screen choice below, because every open method writes its
        // title here.
        activityTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        // The status extra is stored in the isAuthenticated field, so a result sent from the
        // more-info screen reports a user who was already signed in as authenticated.
        isAuthenticated = getIntent().getBooleanExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, false);
        if (isAuthenticated) {
            openMoreInformationFragment();
        } else {
            //user is not logged in yet
            redirectType = getIntent().getIntExtra(EXTRA_REDIRECT_TYPE, redirectType);
            // Case 0 repeats case 2, so a caller without the extra gets the same first screen as a
            // sign-up redirect.
            switch (redirectType) {
                case EXTRA__VALUE_SIGN_UP:
                    if (AppConfigs.isGuestCheckoutEnabled()) {
                        //Display an additional window which allows the user to select sign up(current fragment) or to continue as guest.
                        openGuestOrSignUpFragment();
                    } else {
                        openSignUpFragment();
                    }
                    break;
                case EXTRA__VALUE_SIGN_IN:
                    openSignInFragment(false);
                    break;
                case 0:
                    if (AppConfigs.isGuestCheckoutEnabled()) {
                        //Display an additional window which allows the user to select sign up(current fragment) or to continue as guest.
                        openGuestOrSignUpFragment();
                    } else {
                        openSignUpFragment();
                    }
                    break;
            }
        }
    }

    /**
     * Public, and unlike most of the other open methods it never looks up an existing fragment:
     * each call pushes a new SignInFragment onto the back stack.
     */
    public void openSignInFragment(boolean isFromSignUpFrg) {
        FragmentManager fragmentManager = getFragmentManager();
        SignInFragment signInFragment = new SignInFragment();
        signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        Bundle bundle = new Bundle();
        // Tells the fragment whether the user arrives straight from a successful sign-up.
        bundle.putBoolean("isSignUp", isFromSignUpFrg);
        signInFragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.activity_order_authentication_container, signInFragment, "SignInFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // The window title and the visible action-bar title use different strings here and on the
        // sign-up screen.
        setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_in_text));
    }

    /**
     * Always creates a new sign-up screen and pushes it onto the back stack, with
     * baseFragmentStatusListener, so a success leads to the sign-in screen.
     */
    private void openSignUpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        signUpFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
        fragmentManager.beginTransaction()
                .replace(R.id.activity_order_authentication_container, signUpFragment, "SignUpFragment")
                .addToBackStack(null)
                .commit();
        setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
        activityTitle.setText(getResources().getString(R.string.order_authentication_sign_up_text));

        // Only a non-null, non-empty address and apt/suite from OrderManager are passed; when both
        // are missing, the fragment still gets an empty bundle. The arguments are set after
        // commit(), which schedules the transaction rather than running it at once.
        Bundle bundle = new Bundle();
        if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
            bundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
        }
        if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
            bundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
        }
        signUpFragment.setArguments(bundle);
    }

    /**
     * When the chooser already exists, a recreated activity keeps the restored fragment and only
     * its listener and, while it is the shown screen, its title are set again.
     */
    private void openGuestOrSignUpFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("GuestOrSignUpFragment");
        // On the first visit, builds the chooser without a back-stack entry, so it becomes the
        // base screen that the sign-in, sign-up and guest screens are pushed over.
        if (fragment == null) {
            GuestOrSignUpFragment guestOrSignUpFragment = GuestOrSignUpFragment.newInstance();
            guestOrSignUpFragment.setBaseFragmentStatusListener(authTypeSelectedListener);
            guestOrSignUpFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestOrSignUpFragment, "GuestOrSignUpFragment")
                    .commit();

            // The same address and apt/suite arguments that the sign-up screen gets.
            Bundle bundle = new Bundle();
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                bundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                bundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestOrSignUpFragment.setArguments(bundle);
        } else {
            ((GuestOrSignUpFragment) fragment).setBaseFragmentStatusListener(authTypeSelectedListener);
            // A chooser kept only on the back stack (a sign-in or sign-up screen is showing) keeps
            // that screen's title.
            if (!fragment.isAdded()) return;
        }
        // Reached on first creation, or when the existing chooser is added; the chooser shows the
        // sign-up title.
        setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
        activityTitle.setText(getResources().getString(R.string.fragment_sign_up_title_text));
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            activityTitle.setAllCaps(false);
            String title = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
            activityTitle.setText(title);
        }
    }

    /**
     * Does nothing if a guest details fragment is already registered under its tag, leaving the
     * current title unchanged.
     */
    private void openGuestDetailsFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("GuestDetailsFragment");
        if (fragment == null) {
            GuestDetailsFragment guestDetailsFragment = new GuestDetailsFragment();
            guestDetailsFragment.setGuestContinueListener(guestContinueListener);
            guestDetailsFragment.setFragmentMode(BaseFragment.FragmentMode.ORDER_AUTHENTICATION);
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestDetailsFragment, "GuestDetailsFragment")
                    .addToBackStack(null)
                    .commit();
            // The window title is always upper case. The visible title keeps the string's own case
            // only when isLowerCaseTimePickerEnabled returns true, and the camel-case brand
            // setting below can rewrite it again.
            setTitle(getString(R.string.guest_checkout).toUpperCase());
            if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                activityTitle.setText(getResources().getString(R.string.guest_checkout));
            } else {
                activityTitle.setText(getResources().getString(R.string.guest_checkout).toUpperCase());
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String title = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(title);
            }

            // Prefills the guest form from the order's address the same way as the sign-up screen.
            Bundle bundle = new Bundle();
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                bundle.putString("extras_sign_up_frg_order_address", OrderManager.getOrderManagerInstance().getFullAddress());
            }
            if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                bundle.putString("extras_sign_up_frg_order_apt", OrderManager.getOrderManagerInstance().getAptSuite());
            }
            guestDetailsFragment.setArguments(bundle);
        }
    }

    /**
     * Opens only when no reset fragment exists under its tag; it replaces the current screen
     * without a back-stack entry and reports to baseFragmentStatusListener.
     */
    private void openResetPasswordFragment(boolean isFromSignUp) {
        FragmentManager fragmentManager = getFragmentManager();
        RequestPasswordResetFragment requestPasswordResetFragment = null;
        Fragment fragment = fragmentManager.findFragmentByTag("RequestPasswordResetFragment");
        if (fragment == null) {
            requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle extras = new Bundle();
            // The string tells the reset fragment which screen the user came from, sign-up or
            // sign-in.
            if (isFromSignUp) {
                extras.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                extras.putString("req_pwd_reset_frg_key_return_frg", "req_pwd_reset_frg_return_frg_sign_in");
            }
            requestPasswordResetFragment.setArguments(extras);

            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, requestPasswordResetFragment, "RequestPasswordResetFragment")
                    .commit();
            setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_request_password_reset_title_text));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
                activityTitle.setAllCaps(false);
                String title = CommonUtils.convertToCamelCase(activityTitle.getText().toString());
                activityTitle.setText(title);
            }
        }
    }

    /**
     * Every menu item is treated as back, which finishes the activity with RESULT_CANCELED before
     * the superclass is called.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back never pops the fragment back stack; it ends the whole flow with RESULT_CANCELED, still
     * reporting isAuthenticated. A caller can therefore see that a user signed in and then left
     * the more-info screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
