/*
 * Shows a card-entry HTML form, passed in as an intent extra, inside a WebView, and turns the
 * form's tokenization result into either a saved card or a one-time payment result. Once the page
 * loads, an injected script hooks the form's success callback. That script sends the name, month,
 * year and token, joined by '&', to the JavaScript bridge, which splits them into dataArray. For a
 * signed-in user the card is added through a lazily bound AddCardService, with a reCAPTCHA token
 * when one is configured, and the screen finishes with RESULT_OK on success. For a guest, the
 * expiry and token are returned in the launching intent instead.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * Activity can be used if the service provider is Spreedly.
 */

public class SpreedlyPaymentActivity extends Activity {


	public static final String EXTRA_KEY_HTML_CONTENT = "extra_html_content";
	/**
	 * Name under which the bridge object is exposed to page script; the injected script calls
	 * key_js_obj.textFromWeb, so the two must match.
	 */
	public static final String KEY_JS_OBJ = "key_js_obj";
	private WebView mWebView;
	/**
	 * Parts of the last tokenization result in the order name, month, year, token; written on the
	 * bridge's thread and read later by getCreditCard.
	 */
	private String[] dataArray;
	private ProgressBar progressBar;
	/**
	 * Filled asynchronously by the callback in initRecaptcha; while it is null, addCard sends the
	 * card without a captcha token.
	 */
	private RecaptchaHandle recaptchaHandle;

	@Override
	@SuppressLint("setJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CARD theme picks a different layout; both layouts must provide the view ids looked
		// up below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.activity_payment_web_card);

        } else {
            setContentView(R.layout.activity_payment_web);

        }

		initActionBar();

		mWebView = (WebView) findViewById(R.id.payment_web_view);
		progressBar = (ProgressBar) findViewById(R.id.payment_pb);

        // The WebView stays hidden behind the spinner until onPageFinished, so the form is not
        // shown half-loaded.
        showProgress();


		// JavaScript must be on for both the form's own script and the injected hook, and for page
		// script to reach the bridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A javascript: URL runs against the document already loaded, so the hook is
				// injected only after the page finishes, when the SpreedlyExpress object the form
				// defines can be reached.
				InjectJsScript();
				stopProgress();

				super.onPageFinished(view, url);
			}

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the form page itself shows the blocking dialog that leaves the
                // screen; a failed image or script on a page that loaded does not.
                if (request.isForMainFrame()) {
                    showErrorDialog();
                }
                super.onReceivedError(view, request, error);
            }
        });

		// Registered before loading so the bridge object already exists when the page's scripts
		// run.
		mWebView.addJavascriptInterface(new JavaScriptInterface(),KEY_JS_OBJ);

		String htmlContent = getIntent().getStringExtra(EXTRA_KEY_HTML_CONTENT);

		if (htmlContent != null && !htmlContent.isEmpty()) {
			// The markup is Base64-encoded and loaded with the base64 flag, so characters such as
			// '#' or '%' in it are not read as URL syntax by loadData.
			String encodedHtml = Base64.encodeToString(htmlContent.getBytes(),Base64.DEFAULT);
			mWebView.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");
		}

		// The captcha handle arrives later through a callback; if addCard runs before it arrives,
		// the card is added without a token.
		initRecaptcha();

	}
	
	private class JavaScriptInterface {		
	
		@JavascriptInterface
		public void textFromWeb(String textFromWeb) {

			if(textFromWeb != null && !textFromWeb.isEmpty()){

				// For example, "A&7&2027&T" splits into four parts and counts as success; a plain
				// message with no '&' gives one part, shown as an error; "&&&" gives zero parts,
				// because trailing empty strings are dropped, and so takes the generic add-card
				// error.
				dataArray = textFromWeb.split("&");
                if(dataArray.length > 0)
                {
                    if (dataArray.length == 4) // if succes in showing the HTML form
                    {
						// A non-null authentication session means the user is signed in and the
						// card can be saved to the account.
						if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) //if authenticated
						{
							// The bridge calls in on its own thread; the card is added on the main
							// thread, as it changes the views.
							runOnUiThread(() -> addCard());
						}
						else
						{
							// The guest path returns the expiry and token in the launching intent
							// itself; the name in dataArray[0] is not passed back.
							Intent returnIntent = getIntent();
							returnIntent.putExtra("extra_is_onetime_payment", true);
							returnIntent.putExtra("extra_expiration_month", Integer.parseInt(dataArray[1]));
							returnIntent.putExtra("extra_expiration_year", Integer.parseInt(dataArray[2]));
							returnIntent.putExtra("extra_order_card_token", dataArray[3]);
							setResult(RESULT_OK, returnIntent);
							finish();
						}


                    }
                    else
                    {
                        // Any part count other than four is treated as an error whose first part
                        // is the message; with no listener, this dialog leaves the screen open.
                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                dataArray[0]);
                    }
                }
                else
                {
                    // This dialog uses customAlertDialogListener, so pressing OK leaves the
                    // screen.
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getString(R.string.credit_card_add_error));
                }
			}
		}		
	}
	
	/**
	 * The order full_name, month, year, token in the joined string must match the indices read in
	 * textFromWeb and getCreditCard.
	 */
	private void InjectJsScript(){
		mWebView.loadUrl("javascript:" +
				"var onTokenizationSuccess = function(token, formData) { " +
				"var data = formData;" +
				"data['token']=token; " +
				"key_js_obj.textFromWeb(data['full_name']+'&'+data['month']+'&'+data['year']+'&'+data['token'])};" +
				"SpreedlyExpress.onPaymentMethod(onTokenizationSuccess);");
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {

		// The system action bar is hidden; the layout's own title view and back button take its
		// place.
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		TextView titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText(R.string.title_add_payment_method);
		setTitle(R.string.title_add_payment_method);
		CommonUtils.setTextViewStyle(getApplicationContext(), titleText,
				TextViewUtils.TextViewTypes.ACTION_BAR);

		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);


		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Finishing without setResult gives the caller RESULT_CANCELED.
				SpreedlyPaymentActivity.this.finish();
			}
		});
	}

	/**
	 * The service is bound lazily by addCard. Once connected, the listener is attached and addCard
	 * runs again, this time taking the path that calls the service.
	 */
	private ServiceConnection addCardConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			addCardService = (AddCardService) ((LocalBinder<AddCardService>) binder)
					.getService();
			if (addCardService != null) {
				// The listener is attached before addCard so the outcome reaches addCardListener.
				addCardService.setAddCardListener(addCardListener);
			}
			addCard();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			addCardService = null;
		}

	};

	/**
	 * When offline, a no-internet dialog appears and its OK leaves the screen. With no service
	 * yet, it binds and returns, and the connection calls back here. Otherwise it shows the
	 * spinner and sends the card; the outcome arrives in addCardListener.
	 */
	private void addCard() {
		if (CommonUtils
				.isConnectionAvailable(SpreedlyPaymentActivity.this)) {

			if (addCardService != null)
			{
				showProgress();

				if(recaptchaHandle != null)
				{

					// The add call sits inside the token callback, so it waits for the captcha
					// token.
					CaptchaManager.getCaptchaToken(SpreedlyPaymentActivity.this, recaptchaHandle, token -> {
						try {
							addCardService.addCard(getCreditCard(),token);
						} catch (IncentivioException incentivioException) {
							// A synchronous failure stops the spinner and shows a generic error;
							// with a null listener, the screen stays open so the user can retry.
							stopProgress();
							CommonUtils.displayAlertDialog(getFragmentManager(),null,
									CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
									null);
						}
					});
				}
				else{
					try {
						addCardService.addCard(getCreditCard(), null);
					} catch (IncentivioException incentivioException) {
						stopProgress();
						CommonUtils.displayAlertDialog(getFragmentManager(),null,
								CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
								null);
					}
				}



			}
			else
				bindService(new Intent(SpreedlyPaymentActivity.this,
						AddCardService.class), addCardConnection,
						Context.BIND_AUTO_CREATE);
		} else {

			stopProgress();
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * A true result closes the screen with RESULT_OK. A false result or an error shows the
	 * add-card error, whose OK leaves through onBackPressed.
	 */
	private AddCardListener addCardListener = new AddCardListener() {

		@Override
		public void onAddCardSuccess(Boolean result) {
			stopProgress();

           if(result){
		       setResult(RESULT_OK);
		       finish();
           } else {
               CommonUtils.displayAlertDialog(getFragmentManager(),
                       customAlertDialogListener,
                       CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                       getString(R.string.credit_card_add_error));
           }

		}

		@Override
		public void onAddCardError(IncentivioException exception) {
			stopProgress();
            //show error dialog on add card error
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getString(R.string.credit_card_add_error));
		}
	};

	private AddCardService addCardService;

	/**
	 * Shared by the dialogs after which the flow cannot continue; only the OK button closes the
	 * screen, and other buttons leave it open.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {

				onBackPressed();
			}
		}
	};

	/**
	 * Builds the card from dataArray, takes the location from the extra_location_id intent extra,
	 * and marks it as default. A non-numeric month or year is only logged, and that field is
	 * skipped while the rest is still sent.
	 */
	private CreditCard getCreditCard() {
		CreditCard creditCard = new CreditCard();
		creditCard.setPaymentType("Card");
		creditCard.setNickname(dataArray[0]);
		try
		{
			creditCard.setExpirationMonth(Integer.parseInt(dataArray[1]));
			creditCard.setExpirationYear(Integer.parseInt(dataArray[2]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		creditCard.setPaymentToken(dataArray[3]);
		String location = getIntent().getStringExtra("extra_location_id");
		creditCard.setLocationId(location);
		creditCard.setIsDefault(true);
		return creditCard;
	}

	/**
	 * showProgress and stopProgress are exact opposites, so the spinner and the WebView are never
	 * visible together.
	 */
	private void showProgress(){
		progressBar.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}
	private void stopProgress(){
		progressBar.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}
	/**
	 * Error for a failed form page; unlike the shared listener, any button here leaves the screen.
	 */
	private void showErrorDialog(){
		stopProgress();

        CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener= new CustomAlertDialog.CustomAlertDialogListener() {
            @Override
            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

                SpreedlyPaymentActivity.this.onBackPressed();
            }
        };
		CommonUtils.displayAlertDialog(
				getFragmentManager(),
                customAlertDialogListener,
				CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
				getString(R.string.credit_card_secure_error),false);
	}

	@Override
	protected void onDestroy() {
		// unbindService throws IllegalArgumentException when the service was never bound, for
		// example when no card was added, and the catch lets destruction continue.
		try {
			mWebView.removeJavascriptInterface(KEY_JS_OBJ);
			unbindService(addCardConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(recaptchaHandle != null)
		{
			CaptchaManager.closeCaptcha(SpreedlyPaymentActivity.this, recaptchaHandle);
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit goes through finish, including the back button, results and dialog dismissals
		// through onBackPressed, so the back transition always runs.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	private void  initRecaptcha(){
		Recaptcha recaptcha = AppConfigs.getRecaptcha();

		// Captcha is used only when the config exists, is active, has a non-empty key and is
		// enabled for payment; otherwise recaptchaHandle stays null.
		if(recaptcha != null &&
				recaptcha.getIsActive() &&
				recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() &&
				recaptcha.getEnableFor() != null &&
				recaptcha.getEnableFor().isPayment())
		{
			CaptchaManager.initCaptcha(SpreedlyPaymentActivity.this, recaptcha.getKeyId(),
					recaptchaHandle -> SpreedlyPaymentActivity.this.recaptchaHandle = recaptchaHandle);
		}
	}
}
