/*
 * Sign-in screen offering three paths: sign in with the entered username and password, or ask the
 * host listener to load the sign-up, guest or password-reset screen. The authentication service is
 * bound lazily. The first sign-in finds no service, binds it, and onServiceConnected installs the
 * result listener and calls signIn again to send the request. A reCAPTCHA token is added only when
 * initRecaptcha, started in onCreate, has produced a handle. On success the credentials go to the
 * "myPreference" shared preferences and the application is notified; on most failures the
 * automatic sign-in flag is removed.
 */
package com.ce.android.base.app.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaListener;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * Fragment that allows the user to enter the following credentials:
 * <ol>
 * <li>Username/Email.</li>
 * <li>Password.</li>
 * </ol>
 * Can be used to log in to the application as well as to create an account
 * or continue as a guest.
 * <p>
 * Activities that contain this fragment must implement the {@link BaseFragmentStatusListener} to handle interaction.
 */
public class GuestOrSignUpFragment extends BaseFragment implements View.OnClickListener {

	/** The Constant GUEST_OR_SIGN_UP_FRG_TAG tag for GuestOrSignUpFragment. */
	public static final String GUEST_OR_SIGN_UP_FRG_TAG = "GuestOrSignUpFragment";

	// Views
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView linkToResetPasswordScreen;

	// Dialog
	private ProgressDialog progressDialog = null;

	// AuthenticationService
	private AuthenticationService authenticationService;

	/** The recaptcha handle. */
	private RecaptchaHandle recaptchaHandle;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment GuestOrSignUpFragment.
	 */
	public static GuestOrSignUpFragment newInstance() {
		// The arguments bundle is empty; the fragment reads nothing from it.
		GuestOrSignUpFragment fragment = new GuestOrSignUpFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_guest_or_sign_in, container, false);

		// Initialize the views
		usernameEditText = (EditText) view.findViewById(R.id.email);
		// Every view is styled with the application context rather than the activity.
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), usernameEditText,
				TextViewUtils.TextViewTypes.EDIT_TEXT);
		passwordEditText = (EditText) view.findViewById(R.id.password);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), passwordEditText,
				TextViewUtils.TextViewTypes.EDIT_TEXT);
		Button signInButton = (Button) view.findViewById(R.id.sign_in_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signInButton,
				TextViewUtils.TextViewTypes.BUTTON);
		signInButton.setOnClickListener(this);
		Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signUpButton,
				TextViewUtils.TextViewTypes.BUTTON);
		signUpButton.setOnClickListener(this);
		Button guestButton = (Button) view.findViewById(R.id.continue_guest_button);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), guestButton,
				TextViewUtils.TextViewTypes.BUTTON);
		guestButton.setOnClickListener(this);
		TextView orCaptionOne = (TextView) view.findViewById(R.id.or_caption_1);
		TextView orCaptionTwo = (TextView) view.findViewById(R.id.or_caption_2);

		// findViewById returns null when the inflated layout has no such view, so the reset link
		// is set up only when it exists.
		linkToResetPasswordScreen = (TextView) view.findViewById(R.id.sign_in_link_to_reset_password_link);
		if (linkToResetPasswordScreen != null) {
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToResetPasswordScreen,
					TextViewUtils.TextViewTypes.LINKS);
			linkToResetPasswordScreen
					.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
			linkToResetPasswordScreen.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captcha setup completes asynchronously. A sign-in tapped before the handle arrives is
		// sent without a token, because recaptchaHandle is still null.
		initRecaptcha();
	}

	@Override
	public void onDestroy() {
		try {
			// unbindService throws when the service was never bound, for example when sign-in was
			// never tried. The catch keeps destruction going so the captcha handle is still
			// closed.
			getActivity().unbindService(this.authenticationServiceServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (recaptchaHandle != null) {
			CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
		}
		super.onDestroy();
	}

	private ServiceConnection authenticationServiceServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			authenticationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service returns a LocalBinder, which hands out the service instance directly.
			authenticationService = (AuthenticationService) ((LocalBinder) service).getService();

			if (authenticationService != null) {
				authenticationService.setAuthenticationServiceListener(new AuthenticationServiceListener() {

					@Override
					public void onAuthenticationServiceSuccess(AuthenticationResponse authenticationResponse) {
						// The dialog is dismissed first on both the success and error paths, so it
						// never outlives the request.
						stopProgressDialog();
						// store credentials if all was ok
						saveUserCredentials();
						IncentivioAplication.getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);

						if (baseFragmentStatusListener != null) {
							baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE);
						}

						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
								.isFacebookEventManagerEnabled()) {

							FacebookEventManager.getInstance().logCompleteRegistrationEvent(getActivity(),
									"Signin");

						}
					}

					@Override
					public void onAuthenticationServiceError(IncentivioException incentivioException) {
						stopProgressDialog();

						if (incentivioException != null) {
							// An unverified account gets its own message and keeps the automatic
							// sign-in flag. Any other error, or a null exception, shows the
							// generic failure and clears that flag.
							if (incentivioException.getErrorDescription() != null && incentivioException.getErrorDescription().equalsIgnoreCase("user not verified")) {
								Toast.makeText(IncentivioAplication.getContext(),
										R.string.message_account_not_verified, Toast.LENGTH_LONG).show();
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
				});
			}

			// The service is now set, so this second call to signIn sends the request. If the cast
			// produced null, signIn would bind again.
			signIn();
		}
	};

	/**
	 * On authentication failure clear login credentials so the auto login scenario can be
	 * identified and handled correctly
	 */
	private void handleAuthFailed() {
		// Only automatic_sign_in is removed; the stored username and password stay in the
		// preferences.
		SharedPreferences preferences = IncentivioAplication.getContext()
				.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("automatic_sign_in");
		editor.commit();
	}

	/**
	 * Save user credentials.
	 */
	private void saveUserCredentials() {
		SharedPreferences preferences = IncentivioAplication.getContext()
				.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// remember_me and username_for_config are written alongside the auto-login values. The
		// username is trimmed as it was in the request, but the password is not.
		editor.putBoolean("remember_me", true);
		editor.putString("username_for_config", usernameEditText.getText().toString().trim());

		editor.putBoolean("automatic_sign_in", true);
		editor.putString("username", usernameEditText.getText().toString().trim());
		editor.putString("password", passwordEditText.getText().toString());
		editor.commit();

	}

	private void signIn() {
		// Without a connection, only a toast is shown, no dialog appears and the service is not
		// bound.
		if (CommonUtils.isConnectionAvailable(getActivity())) {

			if (authenticationService != null) {
				// The dialog appears before any captcha token is fetched, so every later outcome
				// must call stopProgressDialog.
				showProgressDialog();

				final AuthenticationRequest authenticationRequest = new AuthenticationRequest(
						usernameEditText.getText().toString().trim(), passwordEditText.getText().toString());

				if (recaptchaHandle != null) {
					// The request is sent from inside the token callback, after the token arrives,
					// not when this call returns.
					CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, captchaToken -> {
						try {
							authenticationService.requestAuthenticationToken(authenticationRequest, captchaToken);
						} catch (IncentivioException e) {
							stopProgressDialog();
							e.printStackTrace();
							Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
									Toast.LENGTH_LONG).show();
						}
					});
				} else {
					try {
						// A null token is passed when captcha is not enabled for login.
						authenticationService.requestAuthenticationToken(authenticationRequest, null);
					} catch (IncentivioException e) {
						stopProgressDialog();
						e.printStackTrace();
						Toast.makeText(IncentivioAplication.getContext(), R.string.message_login_failed,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// Bind the service first; signing in continues once it is connected
				Intent bindServiceIntent = new Intent(getActivity().getApplicationContext(),
						AuthenticationService.class);
				// BIND_AUTO_CREATE starts the service if needed; onServiceConnected then continues
				// the sign-in.
				getActivity().bindService(bindServiceIntent, authenticationServiceServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		} else {
			Toast.makeText(IncentivioAplication.getContext(),
					getString(R.string.no_internet_connection_available_text), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks if is sign in data valid.
	 *
	 * @return true, if is sign in data valid
	 */
	private boolean isSignInDataValid() {
		/*
		 * Validate data here
		 */
		boolean isSignInDataValid = true;

		// There is input in username field
		if (usernameEditText.getText() != null && !Validator.isEmpty(usernameEditText.getText().toString().trim())) {
			// Both fields are always checked, even after the first fails, so each empty field
			// shows its own error at once.
			isSignInDataValid = isSignInDataValid && true;
		} else {
			usernameEditText.setError(getString(R.string.sign_up_email_label_error));

			isSignInDataValid = isSignInDataValid && false;
		}

		// There is input in password field
		if (passwordEditText.getText() != null && !Validator.isEmpty(passwordEditText.getText().toString())) {
			isSignInDataValid = isSignInDataValid && true;
		} else {
			passwordEditText.setError(getString(R.string.sign_up_password_label_error));

			isSignInDataValid = isSignInDataValid && false;
		}

		return isSignInDataValid;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_up_button) {
			// The sign-up and guest branches call the listener without a null check, unlike the
			// reset-link branch.
			baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
		} else if (view.getId() == R.id.sign_in_button) {
			if (isSignInDataValid()) {
				signIn();
			} else {
				return;
			}
		} else if ((view.getId() == R.id.continue_guest_button)) {
			baseFragmentStatusListener.requestLoadFragment(LinkType.GUEST);
		} else if (view.getId() == R.id.sign_in_link_to_reset_password_link) {
			// The reset link is highlighted and made unclickable so repeated taps don't request
			// the reset screen again.
			Spannable spannable = Spannable.Factory.getInstance().newSpannable(
					Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
			spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spannable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			linkToResetPasswordScreen.setText(spannable);
			linkToResetPasswordScreen.setClickable(false);

			if (baseFragmentStatusListener != null) {
				baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD);
			}
		}
	}

	/**
	 * Sets showing the progressDialog.
	 */
	private void showProgressDialog() {
		// Show a Progress dialog
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());

			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			// Not cancelable, so the user cannot dismiss it while the request is running.
			progressDialog.setCancelable(false);

			progressDialog.show();
		}
	}

	/**
	 * Closes showing the progressDialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Resetting to null lets the next showProgressDialog create and show a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * Inits the recaptcha.
	 */
	private void initRecaptcha() {
		Recaptcha recaptchaModel = AppConfigs.getRecaptcha();
		// All three conditions must hold: recaptcha is active, the key id is non-empty, and it is
		// enabled for login. Otherwise no handle is ever created.
		if (recaptchaModel != null && recaptchaModel.getIsActive()) {
			if (recaptchaModel.getKeyId() != null && !recaptchaModel.getKeyId().isEmpty()) {
				if (recaptchaModel.getEnableFor() != null && recaptchaModel.getEnableFor().isLogin()) {
					CaptchaManager.initCaptcha(getActivity(), recaptchaModel.getKeyId(),
							new CaptchaListener.onCaptchaInitListener() {
								@Override
								public void onCaptchaInit(RecaptchaHandle handle) {
									// The handle is set whenever initialization calls back. signIn
									// and onDestroy check it for null.
									recaptchaHandle = handle;
								}
							});
				}
			}

		}
	}

}
