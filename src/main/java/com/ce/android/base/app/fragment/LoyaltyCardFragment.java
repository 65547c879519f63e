/*
 * Loads the user's loyalty card ID and shows it either as a card or as an entry form. Creating the
 * view asks the shared PointService for the point balance. When the answer carries an ID, the
 * fragment draws the barcode and shows the card; when it does not, it shows the entry form or the
 * empty message. Submitting sends the typed ID, and a successful send fetches the balance again to
 * redraw the card. The service callbacks, the retry alert, the single progress dialog and the
 * isSendingLoyaltyID flag connect these steps, so listeners must be registered in onCreate before
 * onCreateView starts the first request.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * The member card: the user's loyalty card ID as the brand's barcode (or QR code), to be scanned
 * at the store, with the ID in text when the brand shows it. In LOYALTY_MODE_CARD_ID the user can
 * enter or change the ID; in LOYALTY_MODE_CARD_ID_WITHOUT_EDIT the card is only shown.
 */
public class LoyaltyCardFragment extends BaseFragment implements
		OnClickListener, PointBalanceListener, PointExternalIDServiceListener {

	private static final String TAG = "LoyaltyCardFragment";

	/**
	 * Taken from ServiceConnectionsHolder in onCreate. If it is null, both requests return
	 * silently, with no alert and no progress dialog.
	 */
	private PointService pointService;

	private LinearLayout displayCardLinearLayout, enterCardLinearLayout;
	private TextView emptyMessageTextView, loyaltyIdTextView, changeLinkTextView;
	private ImageView barcodeImageView;
	private EditText loyaltyIDEditText;

	/**
	 * Set once in onCreate. It is true only for LOYALTY_MODE_CARD_ID; every other member card mode
	 * is read-only.
	 */
	private boolean isEditable;
	/**
	 * Becomes true only after setLoyaltyCardId returns without throwing, and is cleared only by
	 * onPointExternalIDServiceSuccess. After a failed send it stays true, so Retry sends the ID
	 * again instead of reloading the balance.
	 */
	private boolean isSendingLoyaltyID = false;
	/**
	 * Records that the entry form was opened from the change link. This decides where Cancel goes,
	 * and switchToDisplayLoyaltyIDMode clears it.
	 */
	private boolean isChangeTaped = false;

	/**
	 * Null whenever no dialog is showing, because stopProgressDialog always resets it. There is at
	 * most one dialog at a time.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * One listener serves every alert this fragment raises. CUSTOM_ERROR alerts never retry; Retry
	 * on GENERIC_ERROR or NO_INTERNET repeats whichever request the flag below points to.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(final ButtonEvent clickEvent,
				final CustomAlertDialogType alertType) {
			// Only the retryable alerts repeat the request that failed last.
			if (alertType != CustomAlertDialogType.CUSTOM_ERROR && clickEvent == ButtonEvent.RETRY) {
				if (isSendingLoyaltyID) {
					setLoyaltyID();
				} else {
					getPointBalance();
				}
			}
		}
	};

	public LoyaltyCardFragment() {
		Log.d(TAG, "[LoyaltyCardFragment]Creating Fragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the brand configuration when the fragment is created; changing the brand mode
		// takes effect only for a new fragment.
		isEditable = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID;
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		// Registers this fragment for both callbacks on the shared service, so the results of the
		// requests below arrive in the on…Success and on…Error methods.
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointExternalIDServiceListener(this);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_loyalty_card, container, false);
		CommonUtils.setupSurface(rootView.findViewById(R.id.loyalty_card_main_layout), getActivity());

		displayCardLinearLayout = (LinearLayout) rootView.findViewById(R.id.loyalty_card_display_layout);
		enterCardLinearLayout = (LinearLayout) rootView.findViewById(R.id.loyalty_card_enter_layout);
		emptyMessageTextView = (TextView) rootView.findViewById(R.id.loyalty_card_empty_message);
		barcodeImageView = (ImageView) rootView.findViewById(R.id.loyalty_card_barcode_image);
		loyaltyIdTextView = (TextView) rootView.findViewById(R.id.loyalty_card_id_text);
		changeLinkTextView = (TextView) rootView.findViewById(R.id.loyalty_card_change_link);
		loyaltyIDEditText = (EditText) rootView.findViewById(R.id.loyalty_card_edit_text);
		Button submitButton = (Button) rootView.findViewById(R.id.loyalty_card_submit_button);
		Button cancelButton = (Button) rootView.findViewById(R.id.loyalty_card_cancel_button);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.loyalty_card_title), TextViewTypes.LOYALTY_CARD_ID_TITLE);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIdTextView, TextViewTypes.LOYALTY_CARD_ID);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), changeLinkTextView, TextViewTypes.LINKS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emptyMessageTextView, TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				(TextView) rootView.findViewById(R.id.loyalty_card_enter_title), TextViewTypes.LABELS);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIDEditText, TextViewTypes.EDIT_TEXT);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), submitButton, TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cancelButton, TextViewTypes.BUTTON);

		// The change link exists only for editable cards, so a read-only card can never reach the
		// entry form through it.
		changeLinkTextView.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		changeLinkTextView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Every new view triggers a fresh fetch, so the card always reflects the server's current
		// ID rather than a cached one.
		getPointBalance();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Dismisses a dialog still waiting on a request, so no dialog outlives the fragment when a
		// callback never arrives or arrives after detaching.
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * Fetch the loyalty card id.
	 */
	private void getPointBalance() {
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					pointService.getPointBalance();
					// The dialog appears only after the call returns without throwing; a thrown
					// IncentivioException leads to the alert instead, with no dialog to dismiss.
					showProgressDialog();
				} catch (IncentivioException e) {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
							CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Send the entered loyalty card id.
	 */
	private void setLoyaltyID() {
		// Trimmed first, so input of only spaces counts as empty, shows the toast and sends
		// nothing.
		String loyaltyId = loyaltyIDEditText.getText().toString().trim();
		if (loyaltyId.length() == 0) {
			Toast.makeText(IncentivioAplication.getContext(),
					getString(R.string.toast_enter_loyalty_id_message), Toast.LENGTH_SHORT).show();
			return;
		}
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService != null) {
				try {
					// The flag is set after this call, so a call that throws leaves it false and
					// Retry on that alert fetches the balance instead.
					pointService.setLoyaltyCardId(new PointLoyaltyCardIdRequest(loyaltyId));
					isSendingLoyaltyID = true;
					showProgressDialog();
				} catch (IncentivioException e) {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
							CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.loyalty_card_submit_button) {
			setLoyaltyID();
		} else if (viewId == R.id.loyalty_card_change_link) {
			// Marked before switching, so a later Cancel returns to the card instead of leaving
			// for the home screen.
			isChangeTaped = true;
			switchToEnterLoyaltyIDMode();
		} else if (viewId == R.id.loyalty_card_cancel_button) {
			CommonUtils.hideSoftKeyboard(getActivity());
			// Cancel goes back to the card when the user came through the change link, otherwise
			// it leaves for the home screen.
			if (isChangeTaped) {
				switchToDisplayLoyaltyIDMode();
			} else if (baseFragmentStatusListener != null) {
				baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
			}
		}
	}

	/**
	 * Clearing isChangeTaped here means any return to the card, including after a successful
	 * fetch, resets Cancel to its home-screen behaviour.
	 */
	private void switchToDisplayLoyaltyIDMode() {
		isChangeTaped = false;
		displayCardLinearLayout.setVisibility(View.VISIBLE);
		enterCardLinearLayout.setVisibility(View.GONE);
		emptyMessageTextView.setVisibility(View.GONE);
	}

	/**
	 * Without an ID an editable card asks for one; a read-only card says there is none yet.
	 */
	private void switchToEnterLoyaltyIDMode() {
		displayCardLinearLayout.setVisibility(View.GONE);
		enterCardLinearLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
		emptyMessageTextView.setVisibility(isEditable ? View.GONE : View.VISIBLE);
	}

	/**
	 * Draws the ID in the brand's loyalty ID format, in the barcode colours. A QR code keeps its
	 * square shape; a linear barcode is stretched over the view.
	 */
	private void showBarcode(String loyaltyId) {
		BarcodeFormat format = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getLoyaltyIdDisplayFormat();
		// These three formats are two-dimensional and are drawn square; every other format is
		// treated as a linear barcode.
		boolean isSquare = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC
				|| format == BarcodeFormat.DATA_MATRIX;
		try {
			// A square code is requested at 450×450 and a linear one at 600×200. The bitmap takes
			// its size from the matrix returned, not from these numbers.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(loyaltyId, format,
					isSquare ? 450 : 600, isSquare ? 450 : 200);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int barColor = getResources().getColor(R.color.barcode_color);
			int backgroundColor = getResources().getColor(R.color.barcode_background_color);
			// RGB_565 has no alpha channel, so the two barcode colours are drawn opaque.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Each matrix cell becomes one pixel: set cells get the bar colour and unset
					// cells the background colour.
					bitmap.setPixel(x, y, bitMatrix.get(x, y) ? barColor : backgroundColor);
				}
			}
			barcodeImageView.setImageBitmap(bitmap);
			barcodeImageView.setScaleType(isSquare ? ScaleType.FIT_CENTER : ScaleType.FIT_XY);
			barcodeImageView.setVisibility(View.VISIBLE);
		} catch (WriterException | IllegalArgumentException e) {
			Log.d(TAG, "Error occurred while generating barcode. " + e);
			barcodeImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
		Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success " + pointBalanceResponse);
		// The dialog is dismissed before the isAdded check, so it closes even when the fragment
		// has already been detached.
		stopProgressDialog();
		if (!isAdded()) {
			return;
		}
		// A null response or an empty card ID both mean there is no card. An editable card then
		// shows the entry form; a read-only card shows the empty message.
		if (pointBalanceResponse != null && !CommonUtils.isStringEmpty(pointBalanceResponse.getLoyaltyCardId())) {
			String loyaltyId = pointBalanceResponse.getLoyaltyCardId();
			loyaltyIDEditText.setText(loyaltyId);
			loyaltyIdTextView.setText(loyaltyId);
			// The ID text is always filled in but is visible only when the brand shows the loyalty
			// ID; the edit field is pre-filled for a later change.
			loyaltyIdTextView.setVisibility(IncentivioAplication.getIncentivioAplicationInstance().getBrand()
					.isShowLoyaltyID() ? View.VISIBLE : View.GONE);
			showBarcode(loyaltyId);
			switchToDisplayLoyaltyIDMode();
		} else {
			switchToEnterLoyaltyIDMode();
		}
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException exception) {
		stopProgressDialog();
		if (!isAdded()) {
			return;
		}
		String errorMessage = exception.getErrorDescription(getActivity());
		Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceError]" + errorMessage);
		// Token errors are matched on the described message, case-insensitively, and send the user
		// to sign-in instead of showing an alert.
		if ("invalid_token".equalsIgnoreCase(errorMessage) || "unauthorized".equalsIgnoreCase(errorMessage)) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);
		} else if ("MISSING_LOYALTY_CARD".equalsIgnoreCase(exception.getErrorMessage())
				|| "INVALID_LOYALTY_CARD".equalsIgnoreCase(exception.getErrorMessage())
				|| "INVALID_ASSOCIATED_CARD".equalsIgnoreCase(exception.getErrorMessage())) {
			// A missing or invalid card is shown as no card, so an editable card asks for a new ID.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
			switchToEnterLoyaltyIDMode();
		} else {
			// Any other failure shows its description, or the generic error when the description
			// is empty.
			showError(errorMessage);
		}
	}

	@Override
	public void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse) {
		Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success " + pointExternalIDResponse);
		// The accepted ID is shown after the balance is fetched again; the progress dialog stays
		// up until then.
		isSendingLoyaltyID = false;
		// When the fragment is no longer added, nothing further happens here. The progress dialog
		// is left for onDestroy to dismiss.
		if (isAdded()) {
			CommonUtils.hideSoftKeyboard(getActivity());
			// showProgressDialog does nothing here because the dialog from the send is still
			// showing; the balance callback dismisses it.
			getPointBalance();
		}
	}

	@Override
	public void onPointExternalIDServiceError(IncentivioException exception) {
		stopProgressDialog();
		if (!isAdded()) {
			return;
		}
		String errorMessage = exception.getErrorDescription(getActivity());
		if ("invalid_token".equalsIgnoreCase(errorMessage) || "unauthorized".equalsIgnoreCase(errorMessage)) {
			CommonUtils.redirectSignIn(baseFragmentStatusListener);
		} else {
			showError(errorMessage);
		}
	}

	private void showError(String errorMessage) {
		// A null or empty description falls back to GENERIC_ERROR, which offers Retry; a
		// CUSTOM_ERROR never does.
		if (errorMessage != null && !errorMessage.isEmpty()) {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
		}
	}

	private void showProgressDialog() {
		// Later calls while a dialog is showing do nothing, so back-to-back requests share one
		// dialog instead of stacking several.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Reset even when the dialog was not showing, so the next showProgressDialog always builds
		// a new one.
		progressDialog = null;
	}
}
