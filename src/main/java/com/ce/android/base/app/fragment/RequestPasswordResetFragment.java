/*
 * Lets a user ask for a password-reset email. On creation the fragment binds to the reset request
 * service, which connects asynchronously. On submit it checks the typed address and passes a
 * request object to the service once that service is bound. The service answers through the two
 * listener callbacks, which close the progress dialog and show a success or error alert. One alert
 * listener handles every dialog: OK after a success opens sign-in, and RETRY goes back through the
 * same check-and-send path.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.RequestPasswordResetRequestListener;
import com.ce.sdk.services.user.RequestPasswordResetRequestService;
import com.ce.sdk.util.LocalBinder;

/**
 * The fragment registers itself as the service's listener when the connection is made, so results
 * come back to the callbacks at the end of the class.
 */
public class RequestPasswordResetFragment extends BaseFragment
    implements RequestPasswordResetRequestListener {
  public static final String REQ_PWD_RESET_FRG_TAG = "RequestPasswordResetFragment";

  // Request Password Reset Screen Argument Key Values
  public static final String REQ_PWD_RESET_FRG_ARG_KEY_RETURN_FRG =
      "req_pwd_reset_frg_key_return_frg";
  /**
   * Value for the return-fragment argument key; it is also the fallback when a bundle is given
   * without that key.
   */
  public static final String REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_IN =
      "req_pwd_reset_frg_return_frg_sign_in";
  public static final String REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_UP =
      "req_pwd_reset_frg_return_frg_sign_up";

  // View Elements
  private EditText emailEditText;

  /**
   * Built lazily by showProgressDialog; null means no dialog has been built yet or the last one
   * was dismissed.
   */
  private ProgressDialog progressDialog = null;

  private static final String TAG = "SignUpFragment";

  private String returnFrg = null;

  /**
   * Filled by onServiceConnected and cleared by onServiceDisconnected, so every send must check it
   * for null.
   */
  private RequestPasswordResetRequestService requestPasswordResetRequestService = null;

  /**
   * Set only by the success callback; the OK button opens sign-in only when it is true.
   */
  private boolean isSuccess = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent requestPasswordResetRequestIntent =
        new Intent(getActivity().getApplicationContext(), RequestPasswordResetRequestService.class);
    // With BIND_AUTO_CREATE the service is created if it is not running, but binding is
    // asynchronous, so the service field stays null until onServiceConnected runs.
    getActivity().bindService(requestPasswordResetRequestIntent,
        requestPasswordResetServiceConnection, getActivity().BIND_AUTO_CREATE);
  }

  @Override public void onDestroy() {
    try {
      // unbindService throws when the connection is not bound; the exception is logged so
      // super.onDestroy still runs.
      getActivity().unbindService(requestPasswordResetServiceConnection);
    } catch (Exception ex) {
      Log.v(TAG, "Error Occurred: " + ex.getMessage());
    }
    super.onDestroy();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View requestPasswordResetView;
    // The brand theme's enum name is compared to "CARD" ignoring case; any other theme gets the
    // plain layout, so both layouts must define the view ids looked up below.
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand()
        .getAppTheme()
        .name()
        .equalsIgnoreCase("CARD")) {
      requestPasswordResetView =
          inflater.inflate(R.layout.fragment_request_password_reset_card, container, false);
    } else {
      requestPasswordResetView =
          inflater.inflate(R.layout.fragment_request_password_reset, container, false);
    }

    Log.d(TAG, "Creating Sign-Up View.");

    // Set background Color
    LinearLayout rootView =
        (LinearLayout) requestPasswordResetView.findViewById(R.id.fragment_request_password_rest_root_view);
    CommonUtils.setupSurface(rootView, getActivity());

    // Info TextView
    TextView infoTextView = (TextView) requestPasswordResetView.findViewById(R.id.fragment_request_password_reset_info_text);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), infoTextView,
        TextViewUtils.TextViewTypes.LABELS);

    // Email Field
    emailEditText = (EditText) requestPasswordResetView.findViewById(R.id.fragment_request_password_reset_email_value);
    CommonUtils.setContentDescriptionWithOutHint(emailEditText,
        getString(R.string.accessability_email_mandatory), getActivity());
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailEditText,
        TextViewUtils.TextViewTypes.EDIT_TEXT);

    // Submit Button
    Button requestPasswordResetButton = (Button) requestPasswordResetView.findViewById(R.id.fragment_request_password_reset_submit_button);
    CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), requestPasswordResetButton,
        TextViewUtils.TextViewTypes.BUTTON);

    requestPasswordResetButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (isValidEmail()) {
          SharedPreferences preferences =
              getActivity().getSharedPreferences("myPreference", 0);
          // Two separate edits are each committed synchronously, storing the flag and the
          // untrimmed address in the "myPreference" file before the request is sent.
          preferences.edit().putBoolean("is_coming_from_request_pwd", true).commit();
          preferences.edit()
              .putString("reset_email", emailEditText.getText().toString())
              .commit();
          sendResetPasswordRequest(emailEditText.getText().toString().trim());
        }
      }
    });

    // Getting Arguments from Calling Fragment.
    Bundle args = getArguments();
    if (args != null) {
      // Without the key this falls back to the sign-in value; when there is no bundle at all,
      // returnFrg stays null.
      returnFrg = args.getString(REQ_PWD_RESET_FRG_ARG_KEY_RETURN_FRG,
          REQ_PWD_RESET_FRG_ARG_RETURN_FRG_SIGN_IN);
    }
    return requestPasswordResetView;
  }

  /**
   * Checks whether the entered Email is valid or not.
   */
  private boolean isValidEmail() {
    // The empty check runs before the format check, so a blank field gets the empty-field message
    // rather than the invalid-format one.
    if (emailEditText.getText() == null || emailEditText.getText().toString().equals("")) {
      emailEditText.setError(getString(R.string.email_empty_error));
      return false;
    } else if (!Validator.isValidEmail(emailEditText.getText().toString())) {
      emailEditText.setError(getString(R.string.email_invalid_error));
      return false;
    } else {
      // Clearing the error removes a message left on the field by an earlier failed attempt.
      emailEditText.setError(null);
      return true;
    }
  }

  /**
   * Sends a Reset Password Request Mail on the given Email Id.
   */
  private void sendResetPasswordRequest(String emailId) {
    // Offline, only the NO_INTERNET alert is shown; no progress dialog is opened and nothing is
    // sent.
    if (CommonUtils.isConnectionAvailable(getActivity())) {
      showProgressDialog();
      try {
        // If the service is not yet bound, nothing is sent; the progress dialog is closed and a
        // generic error is shown instead.
        if (requestPasswordResetRequestService != null) {
          RequestPasswordResetRequest requestPasswordResetRequest = new RequestPasswordResetRequest(emailId);
          // The result arrives later through the listener callbacks, and those callbacks close the
          // progress dialog.
          requestPasswordResetRequestService.requestResetPassword(requestPasswordResetRequest);
        } else {
          stopProgressDialog();
          CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
              CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
      } catch (IncentivioException e) {
        // A synchronous failure closes the dialog here, because no callback will come to close it.
        e.printStackTrace();
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
      }
    } else {
      CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
          CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
    }
  }

  /**
   * Shows Progress Dialog.
   */
  private void showProgressDialog() {
    // An existing dialog is reused; it is not cancelable, so the user cannot back out while the
    // request is pending.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
      progressDialog.setCancelable(false);
    }
    progressDialog.show();
  }

  /**
   * Stops Progress Dialog.
   */
  private void stopProgressDialog() {
    // Nothing happens when no dialog is showing, so calling this from every result path is
    // harmless.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      // Dropping the reference makes the next showProgressDialog build a fresh dialog.
      progressDialog = null;
    }
  }

  /**
   * Set-Up Listener for Custom Alert Dialog.
   */
  private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
      new CustomAlertDialog.CustomAlertDialogListener() {
        @Override public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
            CustomAlertDialog.CustomAlertDialogType dialogType) {
          // The dialog type is ignored, so the outcome depends only on which button was pressed.
          switch (buttonEvent) {
            case OK:
              // The success alert also uses the CUSTOM_ERROR type, so isSuccess is what tells its
              // OK apart from an error alert's OK.
              if (baseFragmentStatusListener != null && isSuccess) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
              }
              break;
            case RETRY:
              Log.v(TAG, "Custom Alert Dialog retry clicked.");
              // Retry checks the field's current contents again before resending, so an address
              // edited since the last attempt is validated.
              if (isValidEmail()) {
                sendResetPasswordRequest(emailEditText.getText().toString().trim());
              }
              break;
            case DISMISS:
              Log.v(TAG, "Custom Alert Dialog dismissed.");
              CommonUtils.forceSignOut(getActivity());
              break;
          }
        }
      };

  @Override public void onRequestPasswordResetRequestSuccess(UpdateUserDetailsResponse response) {
    stopProgressDialog();
    Log.d(TAG, "Success:" + response);
    isSuccess = true;
    // The success message is shown in the custom-message alert type with a fixed string resource.
    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(
            R.string.custom_dialog_alert_request_reset_password_successful_message_text));
  }

  @Override public void onRequestPasswordResetRequestError(IncentivioException exception) {
    stopProgressDialog();
    Log.d(TAG, "Exception Occurred:" + exception.getErrorMessage());
    // A description of "invalid_token" or "unauthorized", in any case, sends the user to sign-in
    // instead of showing an alert.
    if ((exception.getErrorDescription() != null) && ((exception.getErrorDescription().equalsIgnoreCase("invalid_token")) || (exception.getErrorDescription().equalsIgnoreCase("unauthorized")))) {
      CommonUtils.redirectSignIn(baseFragmentStatusListener);
    } else if ((exception.getErrorMessage() != null) && (exception.getErrorDescription() != null) && !exception.getErrorMessage().equalsIgnoreCase("Error") && !exception.getErrorMessage().equalsIgnoreCase("Exception Occurred.") && !exception.getErrorDescription().equalsIgnoreCase("")) {
      CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
          CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
          exception.getErrorDescription(getActivity().getApplicationContext()));
    } else {
      CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
          CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }
  }

  private ServiceConnection requestPasswordResetServiceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      requestPasswordResetRequestService =
          (RequestPasswordResetRequestService) ((LocalBinder) service).getService();
      if (requestPasswordResetRequestService != null) {
        // Registering this fragment is what routes the success and error callbacks here.
        requestPasswordResetRequestService.setRequestPasswordResetRequestListener(
            RequestPasswordResetFragment.this);
      }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      // After the connection drops, later sends take the generic-error branch until the service
      // reconnects.
      requestPasswordResetRequestService = null;
    }
  };
}
