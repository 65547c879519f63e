/*
 * Hosts a Vantiv hosted payment page in a WebView and turns its completion redirect into either a
 * saved card or a one-time payment token returned to the caller. The WebViewClient watches every
 * resource request for the completion marker, copies the token, last four digits and account ID
 * from the URL query into fields, and then calls addCard or proceedOneTimePayment. addCard binds
 * AddCardService on first use and is called again from the service connection once bound; the
 * service reports back through addCardListener, which sets the result and finishes. A reCAPTCHA
 * handle, fetched asynchronously at creation, supplies a captcha token for the add-card call when
 * it is available.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class PaymentWebViewActivity extends Activity {
	public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";
	private String paymentAccountID;
	/**
	 * Null for the default connector; when set, the TransactionID query key is read instead of
	 * TransactionSetupID, and the value "vantiv-omni" also turns on the save-or-not prompt.
	 */
	private String vantivConnectorType;
	private AddCardService addCardService;
	private String lastFour;
	private WebView mWebView;
	private ProgressDialog progressDialog;
	/**
	 * Payment token taken from the completion URL; it becomes the saved card's payment token or is
	 * returned as extra_order_card_token for a one-time payment.
	 */
	private String transactionSetupId;
	private String postalCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts are expected to supply the payment_web_view, action_bar_title and
		// action_bar_back_image_button ids that are looked up below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_payment_web_card);
		} else {
			setContentView(R.layout.activity_payment_web);
		}
		initActionBar();
		String paymentMethod = getIntent().getStringExtra(EXTRA_PAYMENT_METHOD);
		vantivConnectorType = getIntent().getStringExtra("extra_payment_vantiv_type");
		postalCode = getIntent().getStringExtra("postal_code");
		mWebView = (WebView) this.findViewById(R.id.payment_web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);

		// shouldInterceptRequest runs off the UI thread for every resource the page loads, which
		// is why view and dialog work below is posted with runOnUiThread.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
				// Only this overload acts from Lollipop on, and the string overload acts only
				// before it; since the default request overload forwards to the string one through
				// super, this version split keeps one completion URL from being handled twice.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.getUrl() != null
						&& request.getUrl().toString().contains("HostedPaymentStatus=Complete")) {
					// Hosted payment page completed; read the result from the URL query.

					try {
						// Hiding the WebView happens only on Pie and later, and must be posted
						// because this callback is not on the UI thread.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWebView.setVisibility(View.INVISIBLE);
								}
							});
						}

						Map<String, String> queries = CommonUtils.getResponseMap(new URL(request.getUrl().toString()));
						// For the default connector, a URL with
						// ?HostedPaymentStatus=Complete&TransactionSetupID=abc&LastFour=1111 gives
						// transactionSetupId "abc" and lastFour "1111"; with any connector type
						// set, TransactionID is read instead, and a missing key leaves the field
						// null.
						if (vantivConnectorType == null) {
							transactionSetupId = queries.get("TransactionSetupID");
						} else {
							transactionSetupId = queries.get("TransactionID");
						}
						lastFour = queries.get("LastFour");
						paymentAccountID = queries.get("PaymentAccountID");
						// A signed-in session saves the card to the account; without a session the
						// token is only returned for a single order.
						if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
							// Only the vantiv-omni connector lets the user choose: Yes saves the
							// card through addCard, No returns the token as a one-time payment,
							// and the dialog cannot be dismissed by back without a choice.
							if (vantivConnectorType != null && vantivConnectorType.equals("vantiv-omni")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(PaymentWebViewActivity.this)
												.setMessage(getString(R.string.card_save_confirmation_message))
												.setCancelable(false)
												.setPositiveButton(
														getString(R.string.card_save_confirmation_yes_button_caption),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																addCard();
															}
														})
												.setNegativeButton(
														getString(R.string.card_save_confirmation_no_button_caption),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																proceedOneTimePayment();
															}
														}).show();
									}
								});

							} else {
								addCard();
							}
						} else {
							proceedOneTimePayment();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				// Returning the superclass result lets the WebView load the request itself; no
				// response is ever substituted here.
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Pre-Lollipop path: it has no save-or-not prompt, so a signed-in user's card is
				// added whatever the connector type.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url != null && url.contains("HostedPaymentStatus=Complete")) {
					// Hosted payment page completed; read the result from the URL query.
					Map<String, String> queries;
					try {
						queries = CommonUtils.getResponseMap(new URL(url));
						if (vantivConnectorType == null) {
							transactionSetupId = queries.get("TransactionSetupID");
						} else {
							transactionSetupId = queries.get("TransactionID");
						}
						lastFour = queries.get("LastFour");
						paymentAccountID = queries.get("PaymentAccountID");
						if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
							addCard();
						} else {
							proceedOneTimePayment();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				return super.shouldInterceptRequest(view, url);
			}
		});

		// Only the VANTIV payment method loads a page, using the URL held in the extra_payment_key
		// extra; any other method leaves the view empty.
		if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.VANTIV.name())) {
			String paymentKey = getIntent().getStringExtra("extra_payment_key");

			mWebView.loadUrl(paymentKey);
		}
		// The reCAPTCHA handle arrives asynchronously; an addCard call made before it arrives goes
		// to the service without a captcha token.
		initRecaptcha();
	}

	/**
	 * Returns the token without saving it: extra_order_card_token carries transactionSetupId,
	 * extra_is_onetime_payment is true, and the postal code from the launching intent is passed
	 * back unchanged.
	 */
	private void proceedOneTimePayment() {

		Intent intent = new Intent();
		intent.putExtra("extra_order_card_token", transactionSetupId);
		intent.putExtra("extra_is_onetime_payment", true);
		intent.putExtra("postal_code", postalCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The back button, system back and both result paths all end here, so the back transition
	 * animation plays on each exit.
	 */
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	/**
	 * initializes the action bar
	 */
	private void initActionBar() {
		// The platform action bar is hidden and the layout's own title view and back button stand
		// in for it.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		TextView tvActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		setTitle(R.string.title_add_payment_method);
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

	/**
	 * Two-stage call: while the service is unbound this only binds it, and onServiceConnected
	 * calls addCard again to do the work. With a reCAPTCHA handle the token is fetched first and
	 * the service call runs in its callback; a synchronous IncentivioException clears the progress
	 * dialog and shows a generic error, while later results arrive through addCardListener.
	 */
	private void addCard() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (addCardService != null) {
				showProgressDialog();
				if (recaptchaHandle != null) {
					CaptchaManager.getCaptchaToken(this, recaptchaHandle, (captchaToken) -> {
						try {
							addCardService.addCard(getCreditCard(), captchaToken);
						} catch (IncentivioException e) {
							stopProgressDialog();
							CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
						}
					});
				} else {
					try {
						addCardService.addCard(getCreditCard(), null);
					} catch (IncentivioException e) {
						stopProgressDialog();
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
					}
				}
			} else {
				Intent intent = new Intent(this, AddCardService.class);
				bindService(intent, addCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// With no network, the NO_INTERNET dialog's OK button leaves the screen through
			// customAlertDialogListener.
			stopProgressDialog();
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Payment token and last four come from the completion URL, the nickname is the fixed "xxxx",
	 * the card is marked default, and the location comes from the extra_location_id intent extra.
	 */
	private CreditCard getCreditCard() {
		CreditCard card = new CreditCard();
		card.setPaymentType("Card");
		card.setPaymentToken(transactionSetupId);
		card.setLastFour(lastFour);
		card.setNickname("xxxx");
		card.setIsDefault(true);
		card.setLocationId(getIntent().getStringExtra("extra_location_id"));
		return card;
	}

	/**
	 * Shared by the no-internet and add-card failure dialogs: OK leaves the screen via
	 * onBackPressed, and any other button leaves the user on the page.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
				onBackPressed();
			}

		}
	};

	private void showProgressDialog() {
		// The dialog is reused while the field holds it; stopProgressDialog nulls the field, so
		// the next call builds a fresh one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		// Skipped while finishing, and in that case the field is not nulled; onDestroy dismisses a
		// dialog still showing.
		if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * A true response sets RESULT_OK with no extras and finishes; false or an error shows the
	 * add-card error, whose OK backs out of the screen.
	 */
	private AddCardListener addCardListener = new AddCardListener() {
		@Override
		public void onAddCardSuccess(Boolean response) {
			stopProgressDialog();
			if (response) {
				// Success
				setResult(RESULT_OK);
				finish();
			} else {
				// Fail
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						getString(R.string.credit_card_add_error));
			}
		}

		@Override
		public void onAddCardError(IncentivioException exception) {
			stopProgressDialog();
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					getString(R.string.credit_card_add_error));
		}
	};

	private ServiceConnection addCardConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The listener is attached before addCard is called again, so the service's result
			// reaches addCardListener.
			addCardService = (AddCardService) ((LocalBinder) binder).getService();
			if (addCardService != null) {
				addCardService.setAddCardListener(addCardListener);
			}
			addCard();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			addCardService = null;
		}
	};

	/**
	 * on destroy of activity
	 */
	@Override
	protected void onDestroy() {
		try {
			// Unbinding throws if the service was never bound, as when no card was added, so the
			// exception is only logged.
			unbindService(addCardConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (recaptchaHandle != null) {
			CaptchaManager.closeCaptcha(this, recaptchaHandle);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Set from the initCaptcha callback; it stays null when reCAPTCHA is off for payments or the
	 * handle has not arrived yet.
	 */
	private RecaptchaHandle recaptchaHandle;


	private void initRecaptcha() {
		Recaptcha recaptcha = AppConfigs.getRecaptcha();

		// A handle is requested only when the configuration exists, is active, has a non-empty key
		// id and enables payment in enableFor.
		if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
				&& recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
			CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), (recaptchaHandle) -> {
				this.recaptchaHandle = recaptchaHandle;
			});
		}
	}
}
