/*
 * Lets a user change their password. The screen collects the current password and the new one
 * twice, checks them locally, then hands an update request to a bound update-password service. The
 * activity binds the service in onCreate and registers itself as its listener once connected, so a
 * request can only go out after that connection; it unbinds in onDestroy. Results return through
 * the success and error callbacks, which dismiss the shared progress dialog and show an alert
 * whose buttons all go through one dialog listener. A status of 200 sets a flag so that the
 * alert's OK button closes the screen, and it may also overwrite the remembered password. Token
 * errors instead broadcast a request to open sign-in.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.util.LocalBinder;

/**
 * This class is responsible to handle change password process.
 * 
 */
public class ChangePasswordActivity extends Activity implements
		View.OnClickListener, UpdatePasswordListener {

	/**
	 * Class Tag.
	 */
	private static final String TAG = "ChangePasswordActivity";

	/**
	 * EditText for current Password.
	 */
	private EditText currentPwdEditText;

	/**
	 * EditText for new password.
	 */
	private EditText newPwdEditText;

	/**
	 * EditText for confirm new password.
	 */
	private EditText confirmNewPwdEditText;

	/**
	 * Button for change password.
	 */
	private Button changePwdButton;

	/**
	 * Progress dialog
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * UpdatePasswordService object.
	 */
	private UpdatePasswordService updatePasswordService = null;

	/**
	 * UpdatePasswordService connection.
	 */
	private ServiceConnection updatePasswordServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "UPDATE PASSWORD SERVICE CONNECTED");
			// The binder is cast to LocalBinder, so the service must run in this process; the
			// stored reference is what SendChangePwdRequest checks before sending.
			updatePasswordService = (UpdatePasswordService) ((LocalBinder) service)
					.getService();
			// Registering this activity as the listener routes the service's success and error
			// callbacks back to the methods below.
			updatePasswordService.setUpdatePasswordListener(ChangePasswordActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "UPDATE PASSWORD SERVICE DISCONNECTED");
			// Clearing the reference makes SendChangePwdRequest send nothing until the service
			// connects again.
			updatePasswordService = null;
		}
	};

	/**
	 * To check weather the password changed successfully or not.
	 */
	private boolean isPwdChangeSuccess = false;

	/**
	 * Activity life cycle event of change password Activity.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme name is compared case-insensitively, so "CARD" or "card" selects the card
		// layout; both layouts must define every view id looked up below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_change_password_card);
		} else {
			setContentView(R.layout.activity_change_password);
		}

		CommonUtils.setupSurface(
				(LinearLayout) findViewById(R.id.changePwdRootView), this);
		currentPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_current_pwd);
		CommonUtils
				.setTextViewStyle(this, currentPwdEditText,
						TextViewUtils.TextViewTypes.EDIT_TEXT);

		newPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_new_pwd);
		CommonUtils
				.setTextViewStyle(this, newPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		confirmNewPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_confirm_new_pwd);
		CommonUtils.setTextViewStyle(this, confirmNewPwdEditText,
				TextViewUtils.TextViewTypes.EDIT_TEXT);

		changePwdButton = (Button) findViewById(R.id.activity_change_pwd_save_button);
		CommonUtils.setTextViewStyle(getApplicationContext(), changePwdButton,
				TextViewUtils.TextViewTypes.BUTTON);
		changePwdButton.setOnClickListener(this);

		// Content descriptions for accessibility
		setTitle(getString(R.string.title_activity_change_password));
		CommonUtils.setContentDescriptionWithHint(currentPwdEditText,
				getString(R.string.accessibility_current_pasword),
				getString(R.string.hint_current_password), this);
		CommonUtils.setContentDescriptionWithHint(newPwdEditText,
				getString(R.string.accesibility_new_password),
				getString(R.string.hint_new_password), this);
		CommonUtils.setContentDescriptionWithHint(confirmNewPwdEditText,
				getString(R.string.accessibility_confirm_password),
				getString(R.string.hint_confirm_password), this);
	

		final String systemId = "android";
		// Looks up the platform's own "up" view id by name; getIdentifier returns 0 when no such
		// id exists, and findViewById may still return null, hence both checks.
		final int upId = Resources.getSystem().getIdentifier("up", "id",
				systemId);
		if (upId > 0) {
			ImageView up = (ImageView) findViewById(upId);
			if (up != null) {
				up.setImageResource(R.drawable.selector_back_button);
			}
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.color.transparent);
		getActionBar().setBackgroundDrawable(
				getResources()
						.getDrawable(R.color.action_bar_background_color));

		// This drawable replaces the transparent colour icon set just above, because the later
		// setIcon call wins.
		Drawable backButtonDrawable = getResources().getDrawable(
				R.drawable.transparent_back_button);
		getActionBar().setIcon(backButtonDrawable);
		CommonUtils.centerActionBarTitle(this);

		// Home icon and logo are hidden only on API level 19 and above.
		if (Build.VERSION.SDK_INT > 18) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

		/** Create object of progress dialogue. */
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while a request is pending; only the
		// callbacks or the exception path below dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please wait...");

		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
		// the service field can still be null when save is tapped.
		bindService(new Intent(this, UpdatePasswordService.class),
				updatePasswordServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * On Activity destroy.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate and runs before the superclass teardown.
		unbindService(updatePasswordServiceConnection);
		super.onDestroy();
	}

	/**
	 * On click events for different views.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_change_pwd_save_button) {
			Log.v(TAG, "Change Password Button clicked.");
			// Validation marks the first failing field with an error, so no request is built from
			// incomplete input.
			boolean isDataValid = isChangePwdDataValid();
			if (isDataValid) {
				SendChangePwdRequest();
			}
		}
	}

	/**
	 * This method sends change password request to the server.
	 */
	private void SendChangePwdRequest() {
		// Check for Active Network.
		if (CommonUtils.isConnectionAvailable(this)) {
			Log.v(TAG, "Sending change password request to the server.");
			// If the service has not connected yet, nothing is sent and no dialog appears; the
			// user has to tap save again.
			if(updatePasswordService != null){
				// Only the current and new passwords are sent; the confirmation field is checked
				// only locally.
				UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(
						currentPwdEditText.getText().toString(), newPwdEditText
								.getText().toString());

				try {
					if (progressDialog != null) {
						// The dialog is shown before the call so it covers the whole wait; the
						// success and error callbacks dismiss it.
						progressDialog.show();
					}
					updatePasswordService.updatePassword(updatePasswordRequest);
				} catch (IncentivioException e) {
					// A synchronous failure gets no callback, so the dialog must be dismissed here
					// or it would stay on screen.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Log.v(TAG, "Exception Occured: " + e.getMessage());
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			// A RETRY from this alert calls SendChangePwdRequest again, which re-checks
			// connectivity first.
			CommonUtils
					.displayAlertDialog(getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * On Menu options selected.
	 * 
	 * @param item
	 *            Menu item.
	 * @return true on item selected.
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow is delivered with the platform home id.
		case(android.R.id.home):
			backToHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Move back to Home screen.
	 */
	private void backToHome() {
		// With the bottom tab menu the up arrow acts like back; otherwise MainActivity is brought
		// to the top, and CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes the
		// activities above it.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isBottomTabMenuEnabled()) {
			onBackPressed();
		} else {
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(homeIntent);
			// Finishing here keeps this screen from staying behind the home screen and plays the
			// back transition through the finish override.
			finish();
		}
	}
	
	/**
	 * To validate the change password form data
	 * 
	 * @return true if form the fields are valid else false
	 */
	private boolean isChangePwdDataValid() {
		// Checks run in field order and stop at the first failure, so one error shows at a time;
		// for example, an empty current password with a mismatched new pair shows only the
		// current-password error.
		if (currentPwdEditText.getText().toString() == null
				|| currentPwdEditText.getText().toString().length() == 0) {
			currentPwdEditText
					.setError(getString(R.string.current_password_invalid_error));
			return false;

		} else if (!Validator.isValidPassword(currentPwdEditText.getText()
				.toString())) {
			currentPwdEditText
					.setError(getString(R.string.current_password_invalid_error));
			return false;

		} else if (newPwdEditText.getText().toString() == null
				|| newPwdEditText.getText().toString().length() == 0) {
			newPwdEditText
					.setError(getString(R.string.new_password_invalid_error));
			return false;

		} else if (!Validator.isValidPassword(newPwdEditText.getText()
				.toString())) {
			newPwdEditText
					.setError(getString(R.string.new_password_invalid_error));
			return false;

		} else if (confirmNewPwdEditText.getText().toString() == null
				|| confirmNewPwdEditText.getText().toString().length() == 0) {
			confirmNewPwdEditText
					.setError(getString(R.string.confirm_password_invalid_error));
			return false;

		} else if (!Validator.isValidPassword(confirmNewPwdEditText.getText()
				.toString())) {
			confirmNewPwdEditText
					.setError(getString(R.string.confirm_password_invalid_error));
			return false;

		} else if (newPwdEditText.getText().toString() != null
				&& newPwdEditText.getText().toString().length() != 0
				&& !newPwdEditText.getText().toString()
						.equals(confirmNewPwdEditText.getText().toString())) {
			// The mismatch is reported on the confirm field; for example, new "abc123" with
			// confirm "abc124" gets this error if both first pass Validator.isValidPassword.
			confirmNewPwdEditText
					.setError(getString(R.string.new_and_current_password_mismatch_error));
			return false;
		} else if (newPwdEditText.getText().toString() != null
				&& newPwdEditText.getText().toString().length() == 0
				&& confirmNewPwdEditText.getText().toString().length() > 0) {
			confirmNewPwdEditText
					.setError(getString(R.string.new_and_current_password_mismatch_error));
			return false;
		}

		// Reached only when all three fields are non-empty, pass Validator.isValidPassword, and
		// the new and confirm texts are exactly equal, case included.
		return true;
	}

	/**
	 * Updates the saved user credentials.
	 */
	private void updateSavedUserCredentials() {
		SharedPreferences preferences = this.getSharedPreferences(
				"myPreference", Context.MODE_PRIVATE);
		// Both flags default to false, so the stored password is overwritten only when remember-me
		// and automatic sign-in were both saved as true.
		if (preferences.getBoolean("remember_me", false)
				&& preferences.getBoolean("automatic_sign_in", false)) {
			SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
			// The value is read from the field when the success callback runs, not when the
			// request was sent.
			prefsPrivateEditor.putString("password",
					newPwdEditText.getText().toString());
			// commit writes synchronously on the calling thread.
			prefsPrivateEditor.commit();
		}
	}

	/**
	 * Custom Alert dialog listener.
	 * 
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(
				final CustomAlertDialog.ButtonEvent buttonEvent,
				final CustomAlertDialog.CustomAlertDialogType type) {
			switch (buttonEvent) {
			// Dismissing any alert from this screen forces a sign-out, whatever the alert type.
			case DISMISS:
				Log.v(TAG, "Custom Alert Dialog dismissed.");
				CommonUtils.forceSignOut(ChangePasswordActivity.this);
				break;
			case RETRY:
				Log.v(TAG, "Custom Alert Dialog retry clicked.");
				SendChangePwdRequest();
				break;
			case OK:
				// OK closes the screen only after a successful change; after an error it just
				// closes the alert and leaves the form for editing.
				if (isPwdChangeSuccess) {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Broadcasts the SignInActivity event.
	 */
	private void goToSignInActivity() {
		// Sent through LocalBroadcastManager, so only receivers registered in this process for
		// "open_sign_in" get it; the screen then finishes.
		Intent loginIntent = new Intent()
				.setAction("open_sign_in");
		LocalBroadcastManager.getInstance(this).sendBroadcast(loginIntent);

		finish();
	}

	/**
	 * On Update password Service success with update response which
	 * contains status and status code.
	 * 
	 * @param updateProfileResponse
	 */
	@Override
	public void onUpdatePasswordServiceSuccess(
			UpdateUserDetailsResponse updateProfileResponse) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Log.v(TAG, "Response: " + updateProfileResponse);
		// Any other status code dismisses the dialog and shows nothing.
		if (updateProfileResponse.getStatusCode() == 200) {
			// The flag is set before the alert appears so that pressing OK in that alert finishes
			// the activity.
			isPwdChangeSuccess = true;
			CommonUtils.displayAlertDialog(
					getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					getString(R.string.message_user_password_update_success));
			updateSavedUserCredentials();
		}
	}

	/**
	 * Update password Service fails or any giver error.
	 */
	@Override
	public void onUpdatePasswordServiceError(final IncentivioException exception) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Log.v(TAG, "Error Occured: " + exception.getMessage());
		// Token errors are matched case-insensitively on the description and lead to sign-in
		// instead of an alert.
		if ("invalid_token".equalsIgnoreCase(exception.getErrorDescription()) || "unauthorized".equalsIgnoreCase(exception.getErrorDescription())) {
			goToSignInActivity();
		} else {
			// The server's description is shown only when message and description are non-null and
			// the message is neither "Error" nor "Exception Occurred." (any case); a message of
			// "Error" falls through to the generic alert.
			if (exception.getErrorMessage() != null
					&& exception.getErrorDescription() != null
					&& !exception.getErrorMessage().equalsIgnoreCase("Error")
					&& !exception.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
					&& exception.getErrorDescription() != null) {
				CommonUtils.displayAlertDialog(
						getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						exception
								.getErrorDescription(getApplicationContext()));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start made through this activity gets the upward transition after the platform
		// starts the new screen.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void onBackPressed() {
		// Back skips the default handling and goes straight to the finish override, so its
		// transition applies.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Back, the post-success OK, the sign-in redirect and the home navigation all close
		// through here, so each gets the backward transition.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
