package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.DeleteCardListener;
import com.ce.sdk.services.payment.DeleteCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a card through the processor's hosted tokenization page (the page URL and profile id come
 * from the payment set-up as "extra_payment_url" and "extra_payment_key"). The page turns the card
 * into a token: a signed-in user gets the card saved through AddCardService (RESULT_OK without
 * data, so the caller reloads its list); a guest gets the token back for a one-time payment.
 * Opened with "key_card_to_edit", it offers to delete that saved card instead and reports a
 * deletion with "credit_card_deleted_key".
 */
public class AddCreditCardActivity extends Activity {

	private static final String TAG = AddCreditCardActivity.class.getSimpleName();

	public static final String EXTRA_CARD_TO_EDIT = "key_card_to_edit";
	public static final String EXTRA_CARD_DELETED = "credit_card_deleted_key";
	/**
	 * Name of the JavaScript bridge the page's script reports the tokenization result to.
	 */
	private static final String KEY_JS_OBJ = "key_js_obj";
	/**
	 * Response code of a successful tokenization.
	 */
	private static final String TOKENIZATION_SUCCESS_CODE = "001";

	private WebView mWebView;
	private ProgressBar progressBar;
	private String paymentToken;
	private CreditCard cardToEdit;

	private AddCardService addCardService;
	private DeleteCardService deleteCardService;
	private RecaptchaHandle recaptchaHandle;

	@Override
	@SuppressLint("setJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_payment_web_card);
		} else {
			setContentView(R.layout.activity_payment_web);
		}
		initActionBar();

		mWebView = (WebView) findViewById(R.id.payment_web_view);
		progressBar = (ProgressBar) findViewById(R.id.payment_pb);

		cardToEdit = getIntent().getParcelableExtra(EXTRA_CARD_TO_EDIT);
		if (cardToEdit != null) {
			CommonUtils.displayAlertDialog(getFragmentManager(), deleteCardDialogListener,
					CustomAlertDialog.CustomAlertDialogType.DELETE_CREDIT_CARD, null, false);
			return;
		}

		String pageUrl = getIntent().getStringExtra("extra_payment_url");
		String profileId = getIntent().getStringExtra("extra_payment_key");
		if (CommonUtils.isStringEmpty(pageUrl) || CommonUtils.isStringEmpty(profileId)) {
			Log.d(TAG, "No hosted tokenization page: " + pageUrl);
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			return;
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mWebView.addJavascriptInterface(new JavaScriptInterface(), KEY_JS_OBJ);
		progressBar.setVisibility(View.VISIBLE);
		mWebView.loadDataWithBaseURL(pageUrl, getTokenizationPage(pageUrl, profileId), "text/html", "UTF-8", null);

		initRecaptcha();
	}

	/**
	 * The processor's card form in a frame, a save button that asks the frame to tokenize the card,
	 * and a listener that hands the frame's answer to the bridge.
	 */
	private String getTokenizationPage(String pageUrl, String profileId) {
		String frameUrl = pageUrl + "?id=" + profileId + "&pmmsg=true&display_labels=1&enable_exp=1&enable_cvd=1";
		return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'></head><body>"
				+ "<iframe id='card_frame' src='" + frameUrl + "' frameborder='0' width='100%' height='320'></iframe>"
				+ "<button style='width:100%' onclick=\"document.getElementById('card_frame').contentWindow.postMessage('tokenize', '" + pageUrl + "');\">"
				+ getString(R.string.add_credit_card_save_button_text) + "</button>"
				+ "<script>window.addEventListener('message', function(e) { " + KEY_JS_OBJ + ".onTokenizationResponse(e.data); }, false);</script>"
				+ "</body></html>";
	}

	private class JavaScriptInterface {

		/**
		 * Receives the page's answer, JSON with "responseCode" and "dataKey" (the token) or
		 * "errorMessage"; it runs on the bridge thread, so the rest runs on the UI thread.
		 */
		@JavascriptInterface
		public void onTokenizationResponse(final String response) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(response);
						if (TOKENIZATION_SUCCESS_CODE.equals(json.getJSONArray("responseCode").optString(0))) {
							paymentToken = json.getString("dataKey");
							if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
								addCard();
							} else {
								proceedOneTimePayment();
							}
						} else {
							String errorMessage = json.has("errorMessage") ? json.getJSONArray("errorMessage").optString(0) : "";
							CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
									CommonUtils.isStringEmpty(errorMessage) ? getString(R.string.credit_card_add_error) : errorMessage);
						}
					} catch (JSONException e) {
						Log.d(TAG, "Unreadable tokenization response: " + response);
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
								getString(R.string.credit_card_add_error));
					}
				}
			});
		}
	}

	/**
	 * Hands the token back to the caller for this order only, without saving the card.
	 */
	private void proceedOneTimePayment() {
		Intent data = new Intent();
		data.putExtra("extra_order_card_token", paymentToken);
		data.putExtra("extra_is_onetime_payment", true);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The card to save: the token with the store's location, marked as the default card.
	 */
	private CreditCard getCreditCard() {
		CreditCard card = new CreditCard();
		card.setPaymentType("Card");
		card.setPaymentToken(paymentToken);
		card.setNickname("xxxx");
		card.setIsDefault(true);
		card.setLocationId(getIntent().getStringExtra("extra_location_id"));
		return card;
	}

	/**
	 * The first call only binds the service; onServiceConnected calls it again to send the card.
	 */
	private void addCard() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (addCardService != null) {
				progressBar.setVisibility(View.VISIBLE);
				if (recaptchaHandle != null) {
					CaptchaManager.getCaptchaToken(this, recaptchaHandle, (captchaToken) -> {
						try {
							addCardService.addCard(getCreditCard(), captchaToken);
						} catch (IncentivioException e) {
							progressBar.setVisibility(View.GONE);
							CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
						}
					});
				} else {
					try {
						addCardService.addCard(getCreditCard(), null);
					} catch (IncentivioException e) {
						progressBar.setVisibility(View.GONE);
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
					}
				}
			} else {
				bindService(new Intent(this, AddCardService.class), addCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * The first call only binds the service; onServiceConnected calls it again to delete the card.
	 */
	private void deleteCard() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (deleteCardService != null) {
				try {
					deleteCardService.deleteCard(cardToEdit.getPaymentInstrumentId());
					progressBar.setVisibility(View.VISIBLE);
				} catch (IncentivioException e) {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				bindService(new Intent(this, DeleteCardService.class), deleteCardConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	private AddCardListener addCardListener = new AddCardListener() {
		@Override
		public void onAddCardSuccess(Boolean isAdded) {
			progressBar.setVisibility(View.GONE);
			if (isAdded) {
				setResult(RESULT_OK);
				finish();
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						getString(R.string.credit_card_add_error));
			}
		}

		@Override
		public void onAddCardError(IncentivioException exception) {
			progressBar.setVisibility(View.GONE);
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					getString(R.string.credit_card_add_error));
		}
	};

	private DeleteCardListener deleteCardListener = new DeleteCardListener() {
		@Override
		public void onDeleteCardSuccess(Boolean isDeleted) {
			progressBar.setVisibility(View.GONE);
			Intent data = new Intent();
			data.putExtra(EXTRA_CARD_DELETED, isDeleted);
			setResult(RESULT_OK, data);
			finish();
		}

		@Override
		public void onDeleteCardError(IncentivioException exception) {
			progressBar.setVisibility(View.GONE);
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					exception.getErrorDescription(AddCreditCardActivity.this));
		}
	};

	private ServiceConnection addCardConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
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

	private ServiceConnection deleteCardConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			deleteCardService = (DeleteCardService) ((LocalBinder) binder).getService();
			if (deleteCardService != null) {
				deleteCardService.setDeleteCardListener(deleteCardListener);
			}
			deleteCard();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			deleteCardService = null;
		}
	};

	/**
	 * Yes deletes the card; No leaves it and closes the screen.
	 */
	private CustomAlertDialog.CustomAlertDialogListener deleteCardDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
				deleteCard();
			} else {
				finish();
			}
		}
	};

	/**
	 * Shared by the error dialogs: OK leaves the screen.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if (buttonEvent == CustomAlertDialog.ButtonEvent.OK || buttonEvent == CustomAlertDialog.ButtonEvent.DISMISS) {
				finish();
			}
		}
	};

	private void initActionBar() {
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		TextView titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText(R.string.title_add_payment_method);
		setTitle(R.string.title_add_payment_method);
		CommonUtils.setTextViewStyle(getApplicationContext(), titleText, TextViewUtils.TextViewTypes.ACTION_BAR);
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Captcha is used only when the config is active, has a key and covers payment.
	 */
	private void initRecaptcha() {
		Recaptcha recaptcha = AppConfigs.getRecaptcha();
		if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
				&& recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
			CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), (recaptchaHandle) -> {
				this.recaptchaHandle = recaptchaHandle;
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Either service may never have been bound; unbinding one that was not throws.
		if (addCardService != null) {
			unbindService(addCardConnection);
		}
		if (deleteCardService != null) {
			unbindService(deleteCardConnection);
		}
		if (recaptchaHandle != null) {
			CaptchaManager.closeCaptcha(this, recaptchaHandle);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
