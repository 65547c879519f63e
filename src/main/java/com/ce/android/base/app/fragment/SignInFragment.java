/*
 * Runs the sign-in screen. It inflates one of four layouts chosen by brand theme and UI type,
 * binds AuthenticationService, and on connection may pre-fill remembered credentials and sign in
 * automatically. A click on the sign-in button checks the fields, asks for a reCAPTCHA token when
 * a handle is ready, and requests an authentication token. The service answers through the
 * listener callbacks. On success the credentials are saved and the user is sent home, either
 * straight away or after user details are fetched through a second bound service. The
 * SharedPreferences file "myPreference" is shared between the view setup, the service callbacks
 * and the success and failure handlers.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.fcm.GCMRegistrationIntentService;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

public class SignInFragment extends BaseFragment implements View.OnClickListener,
    AuthenticationServiceListener,
    UserManagementListener {

  /**
   * Tag other code can use to find this fragment in a fragment manager.
   */
  public static final String SIGN_IN_FRG_TAG = SignInFragment.class.getSimpleName();
  /**
   * Boolean key read from the host activity's intent under the default login flow, and from the
   * fragment arguments otherwise; when true, the email-verification notice is shown.
   */
  public static final String SIGN_IN_FRG_ARG_IS_SIGN_UP = "isSignUp";

  private static final String TAG = SignInFragment.class.getSimpleName();

  /**
   * Created lazily by showProgressDialog and set back to null by stopProgressDialog, so null means
   * no dialog is on screen.
   */
  private ProgressDialog progressDialog = null;

  private Button signInButton;

  private EditText usernameEditText;

  private EditText passwordEditText;

  /**
   * Set only once the bound service connects and cleared on disconnect; signIn does nothing while
   * it is null.
   */
  private AuthenticationService authenticationService;

  private UserManagementService userManagementService;

  /**
   * Screen height in pixels, taken in onCreate and passed to Intercom registration after user
   * details load.
   */
  private int deviceHeight;

  private SharedPreferences sharedPreferences;
  private boolean isRememberMe;

  /**
   * Environment name read from preferences, falling back to "Production"; passed to Intercom
   * registration.
   */
  private String appEnv;

  /**
   * Filled in asynchronously by initRecaptcha's callback; while it is null, sign-in requests are
   * sent without a captcha token.
   */
  private RecaptchaHandle recaptchaHandle;

  public SignInFragment() {
    Log.d(TAG, "Loading Sign-In fragment.");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    deviceHeight = metrics.heightPixels;
    // The same preferences file is used for the remember-me and forgot-password values read in
    // onCreateView.
    SharedPreferences prefs =
        getActivity().getSharedPreferences("myPreference",
            Context.MODE_PRIVATE);
    appEnv =
        prefs.getString("app_environment", "Production");
    // Kept as a guard even though a default is given to getString.
    if (appEnv == null) {
      appEnv = "Production";
    }
    // Started here, before the view exists, so that the handle has time to arrive before the user
    // taps sign in.
    initRecaptcha();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView;

    // Theme "CARD" (any case) picks the card layouts, and UI type DEFAULT picks the non-legacy
    // layout in each pair. For example, a CARD theme with a non-default UI type inflates
    // sign_in_lagacy_card.
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme()
        .name().equalsIgnoreCase("CARD")) {
      if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
          .getSignUpSignInUiType() == IBrandProperties.SignUpSignInUiType.DEFAULT) {
        rootView = inflater.inflate(R.layout.sign_in_card, container, false);
      } else {
        rootView = inflater.inflate(R.layout.sign_in_lagacy_card, container, false);
      }

    } else {
      if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
          .getSignUpSignInUiType() == IBrandProperties.SignUpSignInUiType.DEFAULT) {
        rootView = inflater.inflate(R.layout.sign_in, container, false);
      } else {
        rootView = inflater.inflate(R.layout.sign_in_legacy, container, false);
      }
    }

    LinearLayout rootViewBkgLayout =
        (LinearLayout) rootView.findViewById(R.id.signInRootView);
    CommonUtils.setupSurface(rootViewBkgLayout, getActivity());

    // The binding is released in onDestroy. When it connects,
    // authenticationServiceServiceConnection registers this fragment as the listener and may start
    // an automatic sign-in.
    Intent intent =
        new Intent(getActivity().getApplicationContext(), AuthenticationService.class);
    getActivity().bindService(intent, authenticationServiceServiceConnection,
        Context.BIND_AUTO_CREATE);

    signInButton = (Button) rootView.findViewById(R.id.sign_in_button);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton,
        TextViewUtils.TextViewTypes.BUTTON);
    signInButton.setOnClickListener(this);

    usernameEditText = (EditText) rootView.findViewById(R.id.email);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
        usernameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

    passwordEditText = (EditText) rootView.findViewById(R.id.password);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
        passwordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

    final TextView emailVerificationText = (TextView)
        rootView.findViewById(R.id.emailVerification);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailVerificationText,
        TextViewUtils.TextViewTypes.LABELS);

    final TextView linkToSignUpScreen =
        (TextView) rootView.findViewById(R.id.sign_in_link_to_sign_up);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignUpScreen,
        TextViewUtils.TextViewTypes.LINKS);
    if (linkToSignUpScreen != null) {
      linkToSignUpScreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // On tap, the link text is replaced with a highlighted copy and made non-clickable, so a
          // second tap cannot request the sign-up fragment again.
          Spannable sb = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(
              getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text)));
          sb.setSpan(new BackgroundColorSpan(-16735284), 0, sb.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          linkToSignUpScreen.setText(sb);
          linkToSignUpScreen.setClickable(false);
          if (baseFragmentStatusListener != null) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
          }
        }
      });
    }

    final TextView linkToResetPasswordScreen =
        (TextView) rootView.findViewById(R.id.sign_in_link_to_reset_password_link);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToResetPasswordScreen,
        TextViewUtils.TextViewTypes.LINKS);
    final TextView signInOrText = (TextView) rootView.findViewById(R.id.sign_in_or_text);
    if (linkToResetPasswordScreen != null) {
      linkToResetPasswordScreen.setText(Html.fromHtml(
          getString(R.string.link_to_request_password_reset_fragment_text)));
      linkToResetPasswordScreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Same highlight-and-disable handling as the sign-up link, here requesting the
          // forgot-password fragment.
          Spannable sb = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(
              getString(R.string.link_to_request_password_reset_fragment_text)));
          sb.setSpan(new BackgroundColorSpan(-16735284), 0, sb.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          linkToResetPasswordScreen.setText(sb);
          linkToResetPasswordScreen.setClickable(false);
          if (baseFragmentStatusListener != null) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
          }
        }
      });
    }

    // Check Preference "Remember Me".
    sharedPreferences =
        getActivity().getSharedPreferences("myPreference",
            Context.MODE_PRIVATE);
    isRememberMe = sharedPreferences.getBoolean("remember_me",
        false);
    // Pre-fills both fields from saved values. The service connection reads the same keys again
    // when it connects.
    if (isRememberMe) {
      // Get UserName String.
      String userNameString = sharedPreferences.getString("username",
          "");
      usernameEditText.setText(userNameString);
      // Get Password String.
      String userPasswordString = sharedPreferences.getString("password",
          "");
      passwordEditText.setText(userPasswordString);
    }

    boolean isForgotPwdFlow = sharedPreferences.getBoolean(
        "is_coming_from_request_pwd", false);
    // Runs after the remember-me block, so a reset email takes the username field's place. The
    // flag is cleared at once, so the pre-fill happens only on the first view after a reset
    // request.
    if (isForgotPwdFlow) {
      String userNameString = sharedPreferences.getString(
          "reset_email", "");
      usernameEditText.setText(userNameString);
      sharedPreferences.edit().putBoolean("is_coming_from_request_pwd",
          false).commit();
    }

    // Under the default login flow the sign-up link is hidden and the verification notice follows
    // the host activity's intent. Any other flow shows the link and reads the notice flag from the
    // fragment arguments instead.
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
        .getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
      if (linkToSignUpScreen != null) {
        linkToSignUpScreen.setVisibility(View.GONE);
      }
      // Verify extra data
      Intent intent1 = getActivity().getIntent();
      if (intent1.hasExtra(SIGN_IN_FRG_ARG_IS_SIGN_UP) && intent1.getBooleanExtra(
          SIGN_IN_FRG_ARG_IS_SIGN_UP,
          false)) {
        emailVerificationText.setVisibility(View.VISIBLE);
      }
    } else {
      if (linkToSignUpScreen != null) {
        linkToSignUpScreen.setText(Html.fromHtml(
            getString(R.string.sign_in_fragment_link_to_sign_up_fragment_text)));
      }

      Bundle args = getArguments();
      if (args != null && args.containsKey(SIGN_IN_FRG_ARG_IS_SIGN_UP)) {
        boolean isSignUp = args.getBoolean(SIGN_IN_FRG_ARG_IS_SIGN_UP, false);
        if (isSignUp) {
          emailVerificationText.setVisibility(View.VISIBLE);
        }
      }
    }

    CommonUtils.setContentDescriptionWithOutHint(usernameEditText,
        getString(R.string.accessability_email_mandatory), getActivity());

    CommonUtils.setContentDescriptionWithHint(passwordEditText,
        getString(R.string.accessibility_paasword_mandatory),
        getString(R.string.sign_up_password_label_caption_ada), getActivity());

    return rootView;
  }

  @Override
  public void onStop() {
    super.onStop();
    stopProgressDialog();
    // The user-management service is bound only after a sign-in success with drawer profile
    // enabled. Unbinding a connection that was never bound throws, and the catch swallows that.
    try {
      getActivity().unbindService(userManagementServiceConnection);
    } catch (Exception e) {
      Log.v(TAG, "Error Occurred: " + e.getMessage());
    }
  }

  @Override
  public void onClick(View v) {
    // Only the sign-in button is routed here; the two links have their own listeners.
    if (v == signInButton) {
      if (isSignInDataValid()) {
        signIn();
      }
    }
  }

  /**
   * Needs network and a connected service; without the service the call returns silently. The
   * username is trimmed and the password is sent as typed. When a reCAPTCHA handle exists, the
   * request is sent from the token callback. Otherwise it is sent at once with a null token. If
   * the request throws synchronously, the dialog is closed and a login-failed toast shown;
   * asynchronous results arrive through the listener methods.
   */
  private void signIn() {
    if (CommonUtils.isConnectionAvailable(getActivity())) {
      if (authenticationService != null) {
        showProgressDialog();
        AuthenticationRequest authenticationRequest =
            new AuthenticationRequest(usernameEditText.getText().toString().trim(),
                passwordEditText.getText().toString());
        if (recaptchaHandle != null) {
          CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, captchaToken -> {
            try {
              authenticationService.requestAuthenticationToken(authenticationRequest,
                  captchaToken);
            } catch (IncentivioException e) {
              stopProgressDialog();
              e.printStackTrace();
              Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
                  Toast.LENGTH_LONG).show();
            }
          });
        } else {
          try {
            authenticationService.requestAuthenticationToken(authenticationRequest, null);
          } catch (IncentivioException e) {
            stopProgressDialog();
            e.printStackTrace();
            Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
                Toast.LENGTH_LONG).show();
          }
        }
      }
    } else {
      Toast.makeText(IncentivioAplication.getContext(),
          getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG)
          .show();
    }
  }


  /**
   * On connection, registers this fragment as the listener. If remember-me is set, it re-applies
   * the saved credentials, and if "automatic_sign_in" is also true it signs in straight away.
   * handleAuthFailed clears that flag after a failure, so a failed automatic attempt is not
   * repeated on the next connection.
   */
  private ServiceConnection authenticationServiceServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LocalBinder binder = (LocalBinder) service;
      authenticationService = (AuthenticationService) binder.getService();
      if (authenticationService != null) {
        authenticationService.setAuthenticationServiceListener(SignInFragment.this);
      }

      stopProgressDialog();

      if (isRememberMe) {
        // Get UserName String.
        String userName = sharedPreferences.getString("username",
            "");
        usernameEditText.setText(userName);
        // Get Password String.
        String userPasswordString = sharedPreferences.getString("password",
            "");
        passwordEditText.setText(userPasswordString);
        boolean isAutomaticSignIn =
            sharedPreferences.getBoolean("automatic_sign_in",
                false);
        if (isAutomaticSignIn) {
          signIn();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      authenticationService = null;
    }
  };

  @Override
  public void onDestroy() {
    // Pairs with the bind in onCreateView; the reCAPTCHA handle is closed only if its callback
    // delivered one.
    getActivity().unbindService(authenticationServiceServiceConnection);
    if (recaptchaHandle != null) {
      CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
    }
    super.onDestroy();
  }

  private void showProgressDialog() {
    // Does nothing while a dialog exists, so repeated calls never stack dialogs.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  private void stopProgressDialog() {
    // Clears the field only when the dialog is showing; a dialog that exists but is hidden stays
    // referenced.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Checks both fields before returning, so both errors can show at once. The username is judged
   * trimmed, so "   " fails, while the password is judged as typed.
   */
  private boolean isSignInDataValid() {
    boolean valid = true;
    if (usernameEditText.getText() == null || Validator.isEmpty(usernameEditText.getText()
        .toString().trim())) {
      valid = false;
      usernameEditText.setError(getString(R.string.sign_up_email_label_error));
    }
    if (passwordEditText.getText() == null || Validator.isEmpty(passwordEditText.getText()
        .toString())) {
      valid = false;
      passwordEditText.setError(getString(R.string.sign_up_password_label_error));
    }
    return valid;
  }

  /**
   * Writes the remember-me and automatic-sign-in flags with the credentials just used. The next
   * time the service connects these are pre-filled and signed in automatically. It uses the
   * application context, so it does not depend on the fragment still being attached.
   */
  private void saveUserCredentials() {
    // Save login configurations.
    SharedPreferences sharedPreferences =
        IncentivioAplication.getContext()
            .getSharedPreferences("myPreference", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("remember_me", true);
    editor.putString("username_for_config",
        usernameEditText.getText().toString().trim());
    editor.putBoolean("automatic_sign_in", true);
    editor.putString("username",
        usernameEditText.getText().toString().trim());
    editor.putString("password", passwordEditText.getText().toString());
    editor.commit();
  }

  // Authentication Service Listener Methods.

  @Override
  public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
    stopProgressDialog();

    // A null response does nothing beyond closing the dialog: the user stays on this screen.
    if (authenticationResponse != null) {
      saveUserCredentials();
      IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);
      // As after the checkout sign-in: register the device for push when wanted.
      GCMRegistrationIntentService.registerAfterSignIn(IncentivioAplication.getContext());
      // With drawer profile enabled, navigation waits for the user-details fetch, but only while
      // the fragment is attached; if it is detached, no navigation happens. Otherwise it goes home
      // at once.
      if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()){
        if (getActivity() != null && isAdded()) {
          loadUserDetailsFromService();
        }
      }
      else{
        loadHomePage();
      }
      // Facebook Sdk, Trigger CompleteRegistration event (SignIn)
      if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
          .isFacebookEventManagerEnabled()) {
        Activity activity = getActivity();
        if (activity != null) {
          FacebookEventManager.getInstance().logCompleteRegistrationEvent(activity,
              "Signin");
        }
      }
    }
  }


  private void loadHomePage() {
    // The default login flow always starts MainActivity on top of a cleared stack and finishes the
    // host activity. Other flows hand the result to the fragment's status listener and fall back
    // to the same activity launch when none is set.
    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
        .getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
      Intent intent = new Intent(getActivity(), MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_CLEAR_TOP |
          Intent.FLAG_ACTIVITY_SINGLE_TOP);
      getActivity().startActivity(intent);
      getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
      getActivity().finish();
    } else {
      if (baseFragmentStatusListener != null) {
        baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_IN, true, false);
      } else {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        getActivity().finish();
      }
    }
  }

  // Load user details from service.
  private void loadUserDetailsFromService() {
    Intent intent =
        new Intent(getActivity().getApplicationContext(), UserManagementService.class);
    // If the bind cannot be made, no details callback will ever come, so it goes home directly
    // instead of waiting.
    if (!getActivity()
        .bindService(intent, userManagementServiceConnection, Context.BIND_AUTO_CREATE)) {
      loadHomePage();
    }
  }

  @Override
  public void onAuthenticationServiceError(IncentivioException authenticationError) {
    stopProgressDialog();
    if (authenticationError != null) {
      // "user not verified" (any case) gets its own message and leaves the automatic sign-in flag
      // in place. Every other error, including a null one, shows the generic failure message and
      // clears that flag.
      if (authenticationError.getErrorDescription() != null && authenticationError
          .getErrorDescription().equalsIgnoreCase("user not verified")) {
        Toast.makeText(IncentivioAplication.getContext(), R.string.message_account_not_verified,
            Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
            Toast.LENGTH_LONG).show();
        handleAuthFailed();
      }
    } else {
      Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
          Toast.LENGTH_LONG).show();
      handleAuthFailed();
    }
  }

  /**
   * Removes the flag only when it is set, so a failed manual sign-in leaves preferences untouched.
   */
  private void handleAuthFailed() {
    boolean isAutomaticSignIn =
        sharedPreferences.getBoolean("automatic_sign_in", false);
    if (isAutomaticSignIn) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.remove("automatic_sign_in");
      editor.commit();
    }
  }

  // User Management Service listener methods

  private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
    // Registers this fragment as the listener and requests account details, whose result arrives
    // in onGetUserDetailsSuccess or onGetUserDetailsError. A synchronous failure goes home at once
    // so the user is not left on this screen.
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LocalBinder binder = (LocalBinder) service;
      userManagementService = (UserManagementService) binder.getService();
      if (userManagementService != null) {
        userManagementService.setUserManagementListener(SignInFragment.this);
        try {
          userManagementService.getUserAccountDetails();
        } catch (IncentivioException e) {
          e.printStackTrace();
          loadHomePage();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      userManagementService = null;
    }
  };

  @Override
  public void onGetUserDetailsSuccess(UserDetailsResponse userDetailResponse) {
    stopProgressDialog();
    // Caches the details under "user_details_cache" and, when the brand has Intercom data,
    // registers the chat using the environment and screen height captured in onCreate. Navigation
    // happens whether or not a response came back.
    if (userDetailResponse != null) {
      IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
          .put("user_details_cache", userDetailResponse);
      if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
          .getIntercomChatData() != null) {
        IntercomManager.registerIntercomChat(appEnv, userDetailResponse,
            IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getIntercomChatData(), deviceHeight);
      }
    }

    loadHomePage();

  }

  @Override
  public void onUpdateUserDetailsError(IncentivioException incentivioException) {
  }

  @Override
  public void onUpdateUserDetailsSuccess(
      UpdateUserDetailsResponse updateUserDetailsResponse) {
  }

  @Override
  public void onGetUserDetailsError(IncentivioException incentivioException) {
    stopProgressDialog();
    // loadHomePage dereferences the activity, so navigation is skipped once the fragment is
    // detached.
    if (getActivity() != null) {
      loadHomePage();
    }
  }

  /**
   * Every condition must hold: an active config, a non-empty key id, and login listed in
   * enableFor. Otherwise no handle is ever created and sign-in proceeds without a captcha token.
   */
  private void initRecaptcha() {
    Recaptcha recaptchaConfig = AppConfigs.getRecaptcha();
    if (recaptchaConfig != null && recaptchaConfig.getIsActive()
        && recaptchaConfig.getKeyId() != null && !recaptchaConfig.getKeyId().isEmpty()
        && recaptchaConfig.getEnableFor() != null && recaptchaConfig.getEnableFor().isLogin()) {
      CaptchaManager.initCaptcha(getActivity(), recaptchaConfig.getKeyId(),
          recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
    }
  }
}
