/*
 * Shows an offer's code as a QR code or a Code 128 barcode, drawn from the launching intent's
 * extras, optionally on a blurred background. When the brand's deleteOfferAfterRedeem flag is on,
 * leaving the screen by the close button, the up view or back does not finish at once. It instead
 * sends a request that sets the distributed offer's status to DELETED through
 * DistributedOfferService and waits for this activity's listener callbacks. The service comes from
 * ServiceConnectionsHolder, either at once if it is already connected or after binding with
 * callback code 10. A success callback closes the screen; a failure or lack of network shows an
 * alert whose retry sends the delete again.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.ServiceConnectionsHolder.ServiceConnectionsHolderListener;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Registered as the update-status listener of the shared DistributedOfferService, so the delete
 * result arrives in the two callbacks near the end of the class.
 */
public class UseOfferActivity extends Activity implements DistributedOfferUpdateStatusListener {

	private static final String TAG = UseOfferActivity.class.getSimpleName();
	private ImageView barCodeImageView;
	private String offerCode, offerId, distributedOfferId;
	private IncentivioAplication appContext;
	private boolean isFromCheckInResult = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Built lazily, at most once, in the delayed blur task of onCreate, and its bitmaps are
	 * recycled in onDestroy.
	 */
	private BlurDrawable blurDrawable = null;
	private RelativeLayout relativeLayout = null;
	private ImageButton closeButton;
	private TextView offerCodeView;
	private int offerPosition;
	/**
	 * Stays null until the service is found connected in onCreate or arrives through the holder
	 * listener; while it is null, deleteOffer sends nothing and shows no progress.
	 */
	private DistributedOfferService distributedOfferService = null;

	/**
	 * Reacts only to callback code 10, the same code onCreate passes to bindService, so
	 * connections of other services are ignored.
	 */
	private ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolderListener() {

		@Override
		public void onServiceConnected(int callBackCode) {
			if (callBackCode == 10) {
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if (distributedOfferService != null) {
					distributedOfferService.setDistributedOfferUpdateStatusListener(UseOfferActivity.this);
				}
			}
		}

		@Override
		public void onServiceDisconnected(int callBackCode) {
			if (callBackCode == 10) {
				Log.v(TAG, "Distribute Offer Service Disconnected.");
			}
		}
	};

	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonType, CustomAlertDialogType dialogType) {
			// Alerts of type CUSTOM_ERROR are ignored; the NO_INTERNET and GENERIC_ERROR alerts
			// raised by deleteOffer and the error callback reach the switch.
			if (dialogType != CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonType) {
				// Retry sends the DELETED status update again, provided an offer id was read from
				// the extras.
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					if (distributedOfferId != null) {
						deleteOffer(distributedOfferId);
					}
					break;

				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					// Dismissing the alert does not return to the offer; it forces a sign-out.
					CommonUtils.forceSignOut(UseOfferActivity.this);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = IncentivioAplication.getIncentivioAplicationInstance();
		// The brand theme's enum name is compared case-insensitively with "CARD" to choose the
		// card layout; any other theme uses the plain layout.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.use_offer_card);
		} else {
			setContentView(R.layout.use_offer);
		}
		RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.use_offer_relative_layout_main);
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.use_offer_linear_layout);
		// Kept hidden until initLayout has read the extras and drawn the code, then made visible
		// there.
		linearLayout.setVisibility(View.GONE);
		barCodeImageView = (ImageView) findViewById(R.id.barcode_image);
		closeButton = (ImageButton) findViewById(R.id.done_button);
		TextView offerCodeViewLabel = (TextView) findViewById(R.id.offer_code_lbl);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerCodeViewLabel, TextViewUtils.TextViewTypes.TITLE);
		offerCodeViewLabel.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		offerCodeView = (TextView) findViewById(R.id.offer_code);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerCodeView, TextViewUtils.TextViewTypes.TITLE);
		offerCodeView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		TextView offerDetailView = (TextView) findViewById(R.id.offer_detail);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerDetailView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

		setTitle(getString(R.string.use_offer_button_caption));

		final Bundle extra = getIntent().getExtras();
		// With deleteOfferAfterRedeem on, the screen closes only when the update callback calls
		// finish; if no distributed offer id was given, the tap leaves the screen open.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
						&& IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
					if (distributedOfferId != null) {
						deleteOffer(distributedOfferId);
					}
				} else {
					finish();
				}
			}
		});

		// Looks up the platform's own "up" view by name; it may not exist, hence the null check
		// before attaching the same close behaviour.
		View upView = findViewById(getResources().getIdentifier("up", "id", "android"));
		if (upView != null) upView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
						&& IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
					if (distributedOfferId != null) {
						deleteOffer(distributedOfferId);
					}
				} else {
					finish();
				}
			}
		});

		if (getActionBar() != null) {
			getActionBar().setIcon(R.drawable.transparent_back_button);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
		}

		CommonUtils.centerActionBarTitle(this);

		// On API levels above 18 the home icon and logo are hidden; unlike the block above,
		// getActionBar is not checked for null here.
		if (android.os.Build.VERSION.SDK_INT > 18) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

		// With blur on, the blur is built 500 ms after onCreate and the content is filled 250 ms
		// after that, so the code appears about 750 ms in; without blur it is filled at once.
		if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (blurDrawable == null) {
						blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
					}
					if (android.os.Build.VERSION.SDK_INT < 16) {
						linearLayout.setBackgroundDrawable(blurDrawable);
					} else {
						linearLayout.setBackground(blurDrawable);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initLayout(extra, linearLayout);
						}
					}, 250);
				}
			}, 500);
		} else {
			initLayout(extra, linearLayout);
		}
		// The service and listener are wired only when the brand deletes offers after redeeming,
		// because only then does this screen send an update.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
				&& IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
			ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
			if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if (distributedOfferService != null) {
					distributedOfferService.setDistributedOfferUpdateStatusListener(this);
				}
			} else {
				// Binding is asynchronous; the service is picked up later in
				// serviceConnectionsHolderListener when code 10 connects.
				appContext.bindService(10);
			}
		}
	}

	@Override
	public void onDestroy() {
		appContext.unbindService(8);
		appContext.unbindService(9);
		// Clearing the listener stops the shared service from calling back into this destroyed
		// activity.
		if (distributedOfferService != null) {
			distributedOfferService.setDistributedOfferUpdateStatusListener(null);
		}
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
				&& IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
			// Cleared only in the same brand case in which onCreate set it.
			ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
		}
		if (blurDrawable != null) {
			blurDrawable.recycleBitmaps();
			blurDrawable = null;
		}
		if (relativeLayout != null) {
			BlurDrawable b = (BlurDrawable) relativeLayout.getBackground();
			relativeLayout.setBackgroundResource(0);
			if (b != null) {
				b.setCallback(null);
				b.recycleBitmaps();
			}
		}
		// The cast holds because the image is set by setImageBitmap in the generate methods;
		// recycling frees the code bitmap as soon as the screen goes.
		if (barCodeImageView != null) {
			BitmapDrawable bd = (BitmapDrawable) barCodeImageView.getDrawable();
			barCodeImageView.setImageResource(0);
			if (bd != null) {
				bd.setCallback(null);
				bd.getBitmap().recycle();
			}
		}

		Log.v(TAG, "Destroying Message Detail Activity.");

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back follows the same rule as the close button: delete first and let the callback
		// finish, or finish at once.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
				&& IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
			if (distributedOfferId != null) {
				deleteOffer(distributedOfferId);
			}
		} else {
			finish();
		}
	}

	private void initLayout(Bundle extra, LinearLayout linearLayout) {

		if (extra != null) {
			// A missing code_format defaults to a barcode.
			offerCodeView.setText(extra.getString("offer_code"));
			offerCode = extra.getString("offer_code");
			distributedOfferId = extra.getString("distributed_offer_id");

			String codeFormat = extra.getString("code_format");
			offerPosition = extra.getInt("checkin.result.position");
			isFromCheckInResult = extra.getBoolean("from_checkin_result");

			// Only "QRCODE" and "BARCODE" are matched, ignoring case; any other format leaves the
			// image empty while the text code is still shown.
			if (codeFormat == null) {
				codeFormat = "BARCODE";
			}
			try {
				if (codeFormat.equalsIgnoreCase("QRCODE")) {
					generateQRCode(offerCode, barCodeImageView);
				} else if (codeFormat.equalsIgnoreCase("BARCODE")) {
					generateBarCode(offerCode, barCodeImageView);
				}
			} catch (WriterException e) {
				Toast.makeText(getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "Error occurred while generating barcode. " + e);
			}

			offerId = extra.getString("OfferID");
			distributedOfferId = extra.getString("distributed_offer_id");

			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Encodes the value into a QR matrix requested at 450 by 450 and paints each module pixel by
	 * pixel: set modules in barcode_color, others in barcode_background_color.
	 */
	private void generateQRCode(String value, ImageView barCodeImageView) {

		Bitmap bitMap = null;
		QRCodeWriter writer = new QRCodeWriter();
		try {

			BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, 450, 450);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Both colours are looked up again for every pixel, so a 450 by 450 matrix
					// does 202,500 getColor calls.
					bitMap.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(
							R.color.barcode_background_color));
				}
			}
			if (bitMap != null) {
				barCodeImageView.setImageBitmap(bitMap);
				// The 10-pixel padding and FIT_CENTER keep the square code unstretched with a
				// margin inside the view.
				barCodeImageView.setPadding(10, 10, 10, 10);
				barCodeImageView.setScaleType(ScaleType.FIT_CENTER);
			} else {
				Toast.makeText(getApplicationContext(), "Error occurred while generating QR code", Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same pixel painting as the QR path, but as Code 128 at a requested 600 by 200 in ARGB_8888;
	 * an encoding failure is thrown to initLayout, which shows a toast.
	 */
	private void generateBarCode(String value, ImageView barCodeImageView) throws WriterException {

		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Bitmap bitMap = null;
		BitMatrix bitMatrix = multiFormatWriter.encode(value, BarcodeFormat.CODE_128, 600, 200);
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitMap.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(
						R.color.barcode_background_color));
			}
		}
		if (bitMap != null) {
			barCodeImageView.setImageBitmap(bitMap);
			// FIT_XY stretches the bars to fill the view, which keeps a one-dimensional code
			// readable while changing its aspect.
			barCodeImageView.setScaleType(ScaleType.FIT_XY);
		} else {
			Toast.makeText(getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks connectivity first and shows a NO_INTERNET alert instead of sending; otherwise it
	 * sends a DELETED status update, and the screen stays until a callback answers.
	 */
	private void deleteOffer(String distributedOfferId) {
		if (CommonUtils.isConnectionAvailable(this)) {

			DistributedOfferStatusUpdateRequest request = new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");
			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(request);
					// The dialog is shown only after the request call returns without throwing; a
					// thrown IncentivioException goes straight to the generic alert.
					showProgressDialog();
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
				e.printStackTrace();
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Creates and shows the dialog only when none exists, so repeated calls do not stack dialogs;
	 * it cannot be cancelled, which blocks input until a callback dismisses it.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Resetting to null lets the next showProgressDialog create a fresh dialog.
			progressDialog = null;
		}
	}

	@Override
	public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
		stopProgressDialog();
		// Any response counts as done: a 200 status is only logged, and the screen finishes
		// whatever the code is.
		if (HttpURLConnection.HTTP_OK == response.getStatusCode()) {
			Log.v(TAG, "Offer deleted successfully");
		}

		finish();
	}

	@Override
	public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
		stopProgressDialog();
		Log.d(TAG, "Error Occurred: " + incentivioException.getErrorMessage());
		// The generic alert lets the user retry the delete or, on dismiss, be signed out.
		CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
