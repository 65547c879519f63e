/*
 * Shows the user's loyalty card ID, confirmed points and balance, and lets the user enter or
 * change the card ID. onCreate registers the fragment as both listeners on the shared point
 * service and starts a balance fetch. The balance callback fills the display views and chooses
 * between display mode and entry mode. Submitting an ID sends it with setLoyaltyCardId, and a
 * successful send triggers a fresh balance fetch. isSendingLoyaltyID tells the alert retry button
 * which request to repeat, and isChangeTaped decides where the cancel button leads.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;

public class LoyaltyCardPointsFragment extends BaseFragment implements
		OnClickListener, PointBalanceListener, PointExternalIDServiceListener {

	private static final String TAG = "LoyaltyCardPointsFragment";

	// Views that show the loyalty card ID, points and balance.
	private TextView loyaltyIdTextView, pointsTextView, amountTextView;

	/**
	 * Taken from ServiceConnectionsHolder in onCreate and may be null; when it is, fetching and
	 * sending do nothing except the connectivity alert.
	 */
	private PointService pointService;

	// Containers for entering and for displaying the loyalty card ID.
	private LinearLayout enterCardLinearLayout, displayCardLinearLayout;

	// EditText for entering loyalty card Id.
	private EditText loyaltyIDEditText;

	private ImageButton submitButton;
	/**
	 * Becomes true only after setLoyaltyCardId returns without throwing, and is cleared only on
	 * send success. It stays true after a send error, so RETRY sends the ID again instead of
	 * fetching the balance.
	 */
	private boolean isSendingLoyaltyID = false;

	/**
	 * Null means no dialog is shown; showProgressDialog creates one only when this is null, so
	 * overlapping requests share a single dialog.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * True while the user is changing an existing ID through the change link; cleared whenever
	 * display mode is shown.
	 */
	private boolean isChangeTaped = false;
	// Custom alert dialog click listener.
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(final ButtonEvent clickEvent,
				final CustomAlertDialogType alertType) {
			// Clicks on CUSTOM_ERROR alerts are ignored here, so only generic and no-internet
			// alerts can retry or force sign-out.
			if (alertType != CustomAlertDialogType.CUSTOM_ERROR) {
				switch (clickEvent) {
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					// getPointBalance never shows the progress dialog itself, so the retry branch
					// shows it first; setLoyaltyID shows its own after sending.
					if (isSendingLoyaltyID)
						setLoyaltyID();
					else {
						showProgressDialog();
						getPointBalance();
					}
					break;
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					// Dismissing a generic or no-internet alert signs the user out rather than
					// leaving the screen half loaded.
					CommonUtils.forceSignOut(getActivity());
					break;
				default:
					break;
				}
			}
		}
	};

	public LoyaltyCardPointsFragment() {
		Log.d(TAG, "[LoyaltyCardPointsFragment]Creating Fragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pointService = ServiceConnectionsHolder.getInstance()
				.getPointService();
		// With no service, no listeners are registered and getPointBalance below sends nothing, so
		// no progress dialog is shown.
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointExternalIDServiceListener(this);

			showProgressDialog();
		}

		// Called even when the service is null, so a missing network connection still produces the
		// NO_INTERNET alert.
		getPointBalance();

	}

	@Override
	public void onDestroy() {
		// Dismissing first keeps a still-open dialog from outliving the fragment's activity
		// window.
		stopProgressDialog();
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		Log.d(TAG, "[LoyaltyCardFragment]Creating View");
		View rootView;
		// The app theme name is compared case-insensitively with "CARD" to pick the layout; the
		// same test below decides whether the link gets a background color.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			rootView = inflater.inflate(R.layout.fragment_loyalty_points_card,
					container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_loyalty_points,
					container, false);
		}
		CommonUtils.setupSurface(
				rootView.findViewById(R.id.fragment_loyalty_card_main_layout),
				getActivity());

		// Container that holds edit text for entering loyalty id.
		enterCardLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.enterMode);

		// Container that displays loyalty card ID and points.
		displayCardLinearLayout = (LinearLayout) rootView
				.findViewById(R.id.displayMode);

		loyaltyIdTextView = (TextView) rootView.findViewById(R.id.display_id);
		pointsTextView = (TextView) rootView.findViewById(R.id.display_points);
		amountTextView = (TextView) rootView.findViewById(R.id.display_amount);

		submitButton = (ImageButton) rootView.findViewById(R.id.view_button);
		// The submit and cancel buttons both route to this fragment's onClick, which tells them
		// apart by view ID.
		submitButton.setOnClickListener(this);

		final View cancelButton = rootView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		// Style text
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.enter_card_title),
				TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.display_title1),
				TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				loyaltyIdTextView, TextViewTypes.LOYALTY_CARD_ID);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.display_title2),
				TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointsTextView, TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				amountTextView, TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.display_description),
				TextViewTypes.LABELS);
		loyaltyIDEditText = (EditText) rootView
				.findViewById(R.id.enter_card_edit_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				loyaltyIDEditText, TextViewTypes.EDIT_TEXT);

		final TextView linkToChange = (TextView) rootView
				.findViewById(R.id.link_to_change);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				linkToChange, TextViewTypes.LINKS);

		final SpannableString spString = new SpannableString(
				linkToChange.getText());

		// Underlines the link's whole text, from index 0 to its length.
		spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
		linkToChange.setText(spString);
		if (!(IncentivioAplication.getIncentivioAplicationInstance()
				.getBrand().getAppTheme().name()
				.equalsIgnoreCase("CARD"))) {
			linkToChange.setBackgroundColor(getResources().getColor(
					R.color.background_color));
		}
		// Highlights the link while touched; returning false leaves the event unconsumed so the
		// click listener below still runs and restores the background.
		linkToChange.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				linkToChange
						.setBackgroundColor(0xFF00A3CC);
				return false;
			}
		});
		linkToChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(TAG,
						"[LoyaltyCardFragment]Clicked Enter Card Cancel Button.");
				linkToChange.setBackgroundColor(getResources().getColor(
						R.color.background_color));
				isChangeTaped = true;
				// Entering change mode keeps the current ID in the edit text, since the balance
				// callback copies it there.
				switchToEnterLoyaltyIDMode();
			}
		});

		return rootView;
	}

	/**
	 * Fetch loyalty card id and points.
	 */
	private void getPointBalance() {
		// Connectivity is checked before the service, so an offline device gets NO_INTERNET
		// whether or not a service exists.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {

					pointService.getPointBalance();

				} catch (IncentivioException e) {
					// Only an exception thrown while issuing the request lands here; server-side
					// failures arrive through onPointBalanceServiceError.
					CommonUtils
							.displayAlertDialog(
									getFragmentManager(),
									customAlertDialogListener,
									CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener, CustomAlertDialogType.NO_INTERNET,
					null);
		}

	}

	/**
	 * Send the entered loyalty card id.
	 */
	private void setLoyaltyID() {
		// Input is trimmed before both the emptiness test and the request, e.g. "  123 " is sent
		// as "123" and "   " shows the toast.
		if (loyaltyIDEditText.getText().toString().trim().length() > 0) {
			if (CommonUtils.isConnectionAvailable(getActivity())) {
				if (pointService != null) {
					try {
						PointLoyaltyCardIdRequest user = new PointLoyaltyCardIdRequest(
								loyaltyIDEditText.getText().toString().trim());
						pointService.setLoyaltyCardId(user);
						// Set after the call so that a thrown exception leaves both the flag and
						// the progress dialog untouched.
						isSendingLoyaltyID = true;
						showProgressDialog();
					} catch (IncentivioException e) {
						CommonUtils
								.displayAlertDialog(
										getFragmentManager(),
										customAlertDialogListener,
										CustomAlertDialogType.GENERIC_ERROR,
										null);
						return;
					}
				}
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialogType.NO_INTERNET, null);
			}
		} else {
			Toast.makeText(IncentivioAplication.getContext(),
					getString(R.string.toast_enter_loyalty_id_message),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.view_button) {
			Log.d(TAG, "[LoyaltyCardFragment]Clicked view Button.");
			setLoyaltyID();
		} else if (viewId == R.id.cancel_button) {
			Log.d(TAG,
					"[LoyaltyCardFragment]Clicked Display Card cancel Button.");

			// Outside change mode, cancel asks the host to load the home screen; during a change
			// it only returns to display mode without sending anything.
			if (!isChangeTaped) {
				if (baseFragmentStatusListener != null)
					baseFragmentStatusListener
							.requestLoadFragment(LinkType.LOAD_HOME);
			} else {
				switchToDisplayLoyaltyIDMode();
			}
		}
	}

	/**
	 * Make views visible for displaying loyalty card id and points.
	 */
	private void switchToDisplayLoyaltyIDMode() {
		// Clearing the flag here makes the next cancel press go home again.
		isChangeTaped = false;
		enterCardLinearLayout.setVisibility(View.GONE);
		displayCardLinearLayout.setVisibility(View.VISIBLE);
		// The submit button is hidden in display mode, so an ID can be sent only from entry mode.
		submitButton.setVisibility(View.GONE);
	}

	/**
	 * Make views visible for entering loyalty card id.
	 */
	private void switchToEnterLoyaltyIDMode() {
		enterCardLinearLayout.setVisibility(View.VISIBLE);
		displayCardLinearLayout.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPointBalanceServiceSuccess(
			PointBalanceResponse pointBalanceResponse) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success "
						+ pointBalanceResponse);
		// The dialog is stopped before the isAdded check so it is not left open when the fragment
		// has already left its activity.
		stopProgressDialog();
		// The shared service may still call a fragment that has left its activity.
		if (!isAdded()) {
			return;
		}
		// A null response or a response with no card ID means no card is linked, so the user is
		// asked to enter one.
		if (pointBalanceResponse != null
				&& pointBalanceResponse.getLoyaltyCardId() != null) {
			loyaltyIDEditText.setText(pointBalanceResponse.getLoyaltyCardId());
			loyaltyIdTextView.setText(pointBalanceResponse.getLoyaltyCardId());
			// Points are shown as the number, a space and a localized label, e.g. 120 becomes "120
			// " followed by the label string.
			pointsTextView.setText(pointBalanceResponse.getConfirmedPoints()
					+ " "
					+ getActivity().getString(
							R.string.fragment_loyalty_card_points));
			// The amount row appears only for a positive balance; a zero or negative balance hides
			// it.
			if (pointBalanceResponse.getConfirmedBalance() > 0) {
				amountTextView.setText("$"
						+ pointBalanceResponse.getConfirmedBalance()
						+ " "
						+ getActivity().getString(
								R.string.fragment_loyalty_card_balance));
				amountTextView.setVisibility(View.VISIBLE);
			} else {
				amountTextView.setVisibility(View.GONE);
			}
			switchToDisplayLoyaltyIDMode();
		} else {
			switchToEnterLoyaltyIDMode();
		}
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException exception) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointBalanceServiceError]Error occurred while loading point balance: "
						+ exception.getErrorDescription(getActivity()));
		stopProgressDialog();
		// Token problems are detected from the error description and send the user to sign-in
		// without showing any alert.
		if ("invalid_token".equalsIgnoreCase(
				exception.getErrorDescription(getActivity()))
				|| "unauthorized".equalsIgnoreCase(
						exception.getErrorDescription(getActivity()))) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);
			return;
		} else if ("MISSING_LOYALTY_CARD".equalsIgnoreCase(
				exception.getErrorMessage())
				|| "INVALID_LOYALTY_CARD".equalsIgnoreCase(
						exception.getErrorMessage())
				|| "INVALID_ASSOCIATED_CARD".equalsIgnoreCase(
						exception.getErrorMessage())) {
			CommonUtils
					.displayAlertDialog(
							getFragmentManager(),
							customAlertDialogListener,
							CustomAlertDialogType.CUSTOM_ERROR,
							exception.getErrorDescription(getActivity()));
			switchToEnterLoyaltyIDMode();
			return;

		} else {
			// Any other error shows its description in a custom alert when it has one; otherwise a
			// generic alert offers retry or sign-out.
			final String errorMessage = exception
					.getErrorDescription(getActivity());
			if (errorMessage != null && !errorMessage.isEmpty()) {
				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
			} else {
				CommonUtils
						.displayAlertDialog(getFragmentManager(),
								customAlertDialogListener,
								CustomAlertDialogType.GENERIC_ERROR, null);
			}
			return;
		}
	}

	@Override
	public void onPointExternalIDServiceSuccess(
			PointExternalIDResponse pointExternalIDResponse) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success "
						+ pointExternalIDResponse);
		// The progress dialog shown by setLoyaltyID is left open; the balance callback that
		// follows this refetch is what closes it.
		isSendingLoyaltyID = false;
		getPointBalance();

	}

	@Override
	public void onPointExternalIDServiceError(IncentivioException exception) {
		Log.d(TAG,
				"[LoyaltyCardFragment:onPointExternalIDServiceError]Error occurred while loading point balance: "
						+ exception.getErrorDescription(getActivity()));
		stopProgressDialog();
		final String errorMessage = exception
				.getErrorDescription(getActivity());

		// The token check runs only when the description is non-empty; an empty or null
		// description always falls back to the generic alert.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			if (errorMessage.equalsIgnoreCase("invalid_token")
					|| errorMessage.equalsIgnoreCase("unauthorized")) {
				CommonUtils.redirectSignIn(baseFragmentStatusListener);
			} else {

				CommonUtils.displayAlertDialog(getFragmentManager(),
						customAlertDialogListener,
						CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
			}

		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
		}

	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			// The dialog is not cancelable and has no title, so it stays up until
			// stopProgressDialog dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog
					.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		// Resetting the field after dismissing lets the next showProgressDialog call create a new
		// dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
