/*
 * Runs a 3-D Secure check for an existing card and returns a risk transaction ID to the caller.
 * check3DSecureStatus binds SecureStatusService on its first call and is called again from the
 * connection to send the request from the intent's extra_request, tagged with the WebView's user
 * agent. The reply arrives in secureStatusListener: a card not enrolled finishes at once with the
 * reply's ID, while an enrolled card has its 3-D Secure form loaded into the WebView. When that
 * flow reaches the pares page, a JavaScript alert reads the ID from the page and onJsAlert returns
 * it as the result.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.SecureStatusListener;
import com.ce.sdk.services.payment.SecureStatusService;
import com.ce.sdk.util.LocalBinder;

public class PaymentWebViewSecureActivity extends Activity {

	/**
	 * Key of the SecureStatusRequest parcelable that is read from the launching intent on each
	 * status call.
	 */
	public static final String EXTRA_REQUEST = "extra_request";
	/**
	 * Set from the status reply for an enrolled card and replaced by a non-empty value from the
	 * page alert; returned to the caller as the riskTransactionId extra.
	 */
	private String riskTransactionId;
	private ProgressBar progressBar;
	private WebView mWebView;

	/**
	 * on created of activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_payment_web_card);
		} else {
			setContentView(R.layout.activity_payment_web);
		}
		initActionBar();

		mWebView = (WebView) this.findViewById(R.id.payment_web_view);
		progressBar = (ProgressBar) this.findViewById(R.id.payment_pb);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The 3-D Secure form is loaded as a data: URL, so its finishing leaves the
				// progress bar up and the WebView hidden; progress clears only when a real page
				// finishes.
				if (!url.contains("data:text/html")) {
					stopProgress();
					// On the pares return page, the inc-risk-xid field value is raised in a
					// JavaScript alert so that onJsAlert below can capture it.
					if (url.contains("incentivio-payrisk-manager/moneris/pares")) {
						view.loadUrl("javascript:alert(document.getElementById('inc-risk-xid').value);");
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// A failed image or script on an issuer page that loaded leaves the page in use.
				if (request.isForMainFrame()) {
					showErrorDialog();
				}
				super.onReceivedError(view, request, error);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Any alert ends the screen with RESULT_OK; an empty message keeps the ID already
				// stored from the status reply.
				if (message != null && !message.isEmpty()) {
					riskTransactionId = message;
				}
				// The launching intent is reused, so the caller gets back its own extras plus
				// riskTransactionId; returning true marks the alert handled so no alert dialog is
				// shown.
				Intent intent = getIntent();
				intent.putExtra("riskTransactionId", riskTransactionId);
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
		});

		// The first call usually only binds the status service; the request goes out when the
		// connection calls back.
		check3DSecureStatus();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	@Override
	protected void onDestroy() {
		// Unbinding throws if the status service was never bound, so the exception is ignored.
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * initializes the action bar
	 */
	private void initActionBar() {
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		TextView tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		tvActionBarTitle.setText(R.string.btn_text_verify_existing_card);
		setTitle(R.string.btn_text_verify_existing_card);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
			tvActionBarTitle.setAllCaps(false);
			tvActionBarTitle.setText(CommonUtils.convertToCamelCase(tvActionBarTitle.getText().toString()));
		}

		CommonUtils.setTextViewStyle(getApplicationContext(), tvActionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

		ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	**********************************************************************************************
	 * Pay Risk Service
	 *********************************************************************************************
	 */

	private SecureStatusService secureStatusService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			// secureStatusListener is attached before check3DSecureStatus is called again, so the
			// reply reaches this screen.
			secureStatusService = (SecureStatusService) ((LocalBinder) binder).getService();
			if (secureStatusService != null) {
				secureStatusService.setCallback(secureStatusListener);
			}
			check3DSecureStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			secureStatusService = null;
		}

	};

	/**
	 * With the service bound, the progress bar replaces the WebView while the request is sent, and
	 * an IncentivioException restores the view and shows a generic error. Without a connection, a
	 * NO_INTERNET dialog with no listener is shown and the screen stays open.
	 */
	private void check3DSecureStatus() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (secureStatusService != null) {
				try {
					showProgress();
					String url = getIntent().getStringExtra("extra_payment_secure_url");
					SecureStatusRequest request = (SecureStatusRequest) getIntent().getParcelableExtra(EXTRA_REQUEST);
					request.setUserAgent(mWebView.getSettings().getUserAgentString());
					secureStatusService.getSecureStatus(url, (SecureStatusRequest) getIntent().getParcelableExtra(EXTRA_REQUEST));
				} catch (IncentivioException e) {
					stopProgress();
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				Intent intent = new Intent(this, SecureStatusService.class);
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			stopProgress();
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	private void stopProgress() {
		progressBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	/**
	 * Any button on this error dialog backs out of the screen, and no result is set here.
	 */
	private void showErrorDialog() {
		stopProgress();
		CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {

			@Override
			public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
				onBackPressed();
			}

		}, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_secure_error), false);
	}

	/*
	**********************************************************************************************
	 * Call Backs
	 *********************************************************************************************
	 */
	private SecureStatusListener secureStatusListener = new SecureStatusListener() {

		@Override
		public void onSecureStatusSuccess(SecureStatusResponse response) {

			// Enrollment is marked by "Y" in threeDSEnrollStatus, in any case; a missing or other
			// status returns the reply's risk ID at once without showing a page.
			if (response == null) {
				showErrorDialog();
			} else if (response.getThreeDSEnrollStatus() != null && response.getThreeDSEnrollStatus().equalsIgnoreCase("Y")) {
				riskTransactionId = response.getRiskTransactionId();
				// The form is rendered from the HTML string, and the progress bar stays up until
				// the next, non-data page finishes.
				mWebView.loadData(response.getForm3DS(), "text/html", "UTF-8");
			} else {
				stopProgress();
				Intent intent = getIntent();
				intent.putExtra("riskTransactionId", response.getRiskTransactionId());
				setResult(RESULT_OK, intent);
				finish();
			}

		}

		@Override
		public void onSecureStatusError(IncentivioException error) {
			// Service errors and a null reply both end in the same error dialog.
			showErrorDialog();
		}
	};
}
