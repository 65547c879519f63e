package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Terms Of Use activity
 */
@SuppressWarnings("deprecation")
public class TermsOfUseActivity extends Activity {

	/**
	 * Round-trips through the TOU_KEY_IS_CHECKED extra: read from the launching intent, written
	 * back in onBackPressed, and exchanged with SMSMessagingTermsOfUseActivity.
	 */
	private CheckBox touCheckBox;

	private CheckBox esCheckBox;

	private TextView smCheckBoxLabel;

	private LinearLayout smCheckBoxLinearLayout;
	private CheckBox smCheckBox;

	/**
	 * Set to true once either web view path is chosen. While false, onBackPressed returns
	 * RESULT_OK with no extras, so the caller gets no checkbox state back.
	 */
	private boolean isWebViewLoaded = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.app.Activity#onCreate(android.os.Bundle)
		 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set screen layout
		setContentView(R.layout.terms_of_use);

		// The CARD theme removes all padding from the main frame layout.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
			int padding = 0;
			((FrameLayout) findViewById(R.id.terms_of_use_main_layout)).setPadding(padding, padding, padding, padding);
		}

		// Set custom actionbar title and background
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.transparent_back_button);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
		setTitle(R.string.terms_of_use_title);
		// Looks up the platform's internal "up" view id to replace its back image. If the id is
		// not found, the lookup returns 0 and the step is skipped.
		int actionBarTitle = Resources.getSystem().getIdentifier("up", "id", "android");
		if (actionBarTitle > 0) {
			ImageView actionBarBackButton = (ImageView) findViewById(actionBarTitle);
			if (actionBarBackButton != null) {
				actionBarBackButton.setImageResource(R.drawable.selector_back_button);
			}
		}
		CommonUtils.centerActionBarTitle(this);

		// hide action bar icon
		if (Build.VERSION.SDK_INT > 18) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

		LinearLayout termsOfUseLinearLayout = (LinearLayout) findViewById(R.id.terms_of_use_linear_layout);
		LinearLayout termsOfUseLinearLayoutWithWebView = (LinearLayout) findViewById(R.id.terms_of_use_linear_layout_with_web_view);
		TextView termsOfUseTextView = (TextView) findViewById(R.id.terms_of_use_text_view);
		TextView termsOfUseVersion = (TextView) findViewById(R.id.terms_of_use_version);

		// show app version
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String currentVersion = pInfo.versionName;
			CommonUtils.setTextViewStyle(this, termsOfUseVersion, TextViewUtils.TextViewTypes.EDIT_TEXT);
			// Shown as "<label> <versionName>(<versionCode>)", for example "Version 2.3(45)".
			termsOfUseVersion.setText(getString(R.string.terms_of_use_version) + " " + pInfo.versionName + "("
			    + pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			// hide version display if exception
			termsOfUseVersion.setVisibility(View.GONE);
			e.printStackTrace();
		}

		// webview options
		final WebView termsOfUseWebView = (WebView) findViewById(R.id.terms_of_use_web_view);
		termsOfUseWebView.getSettings().setLoadsImagesAutomatically(true);
		termsOfUseWebView.getSettings().setJavaScriptEnabled(true);
		termsOfUseWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		termsOfUseWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Software layer, so the transparent background below is drawn without hardware
		// acceleration.
		termsOfUseWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		termsOfUseWebView.setBackgroundColor(Color.TRANSPARENT);

		// retrieve checkboxes for display
		smCheckBoxLinearLayout = (LinearLayout) findViewById(R.id.sms_messaging_checkbox_linear_layout);
		smCheckBoxLabel = (TextView) findViewById(R.id.check_box_sms_messaging_label);
		touCheckBox = (CheckBox) findViewById(R.id.check_box_terms_of_use);
		esCheckBox = (CheckBox) findViewById(R.id.check_box_email_subscribe);
		smCheckBox = (CheckBox) findViewById(R.id.check_box_sms_messaging);

		// hide email subscribe check box
		esCheckBox.setVisibility(View.GONE);

		smCheckBoxLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Spannable spanText = Spannable.Factory.getInstance().newSpannable(
				    Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption,
				        getResources().getString(R.string.app_name))));
				// The span runs from this resource-defined offset to the end of the caption. An
				// offset greater than the caption length makes setSpan throw, and a non-numeric
				// value makes parseInt throw.
				int start_position = Integer.parseInt(getString(R.string.sms_termsofuse_span_text_start_position));
				// highlight the clicked part of the label
				spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), start_position, spanText.length(),
				    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The result of this call is discarded and has no effect.
				spanText.toString();
				smCheckBoxLabel.setText(spanText);
				// Disabled until onActivityResult restores the plain caption and sets the label
				// clickable again.
				smCheckBoxLabel.setClickable(false);
				// launch sms messaging activity
				Intent intent = new Intent(getApplicationContext(), SMSMessagingTermsOfUseActivity.class);
				// pass extras
				intent.putExtra(TOU_KEY_IS_CHECKED, touCheckBox.isChecked());
				intent.putExtra(ES_KEY_IS_CHECKED, esCheckBox.isChecked());
				intent.putExtra(SM_KEY_IS_CHECKED, smCheckBox.isChecked());
				// Overridden startActivityForResult below also plays the screen-up transition.
				startActivityForResult(intent, TOU_REQUEST_CODE);
			}
		});

		// web page to load or html page
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().loadWebPageInTermsOfUse()) {

			// show progress bar while html code is loaded
			showProgressDialog();
			// hide the terms of use and email subscribe
			touCheckBox.setVisibility(View.GONE);
			esCheckBox.setVisibility(View.GONE);
			// In this remote-page path the email checkbox stays hidden, yet its stored state is
			// still restored and returned.
			termsOfUseWebView.setVisibility(View.INVISIBLE);
			termsOfUseWebView.loadUrl(getString(R.string.web_page_link_to_load_on_terms_of_use));

			termsOfUseWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Both header and footer are hidden by injecting JavaScript once loading
					// reaches 100%. This relies on JavaScript being enabled above and on the page
					// having elements with the ids 'header' and 'footer'.
					if (progress == 100) {
						// hide header and footer of web page
						termsOfUseWebView
						    .loadUrl("javascript:(function() { document.getElementById('header').style.display='none';})()");
						termsOfUseWebView
						    .loadUrl("javascript:(function() { document.getElementById('footer').style.display='none';})()");
						// Hide the Progress Dialog
						Handler handler = new Handler();
						// The one-second delay gives the injected scripts time to hide the header
						// and footer before the page is shown. The view was made INVISIBLE, not
						// GONE, so it keeps its layout while it loads.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// onProgressChanged can report 100 more than once.
								// stopProgressDialog tolerates repeat calls because it checks for
								// null and isShowing.
								stopProgressDialog();
								termsOfUseWebView.setVisibility(View.VISIBLE);
							}
						}, 1000);
					}
				}
			});

			// get the extras passed in intent.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// get tou previous value
				boolean touValue = extras.getBoolean(TOU_KEY_IS_CHECKED);
				touCheckBox.setChecked(touValue);

				// check if have to load message on email subscription
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
					// get es previous value
					boolean esValue = extras.getBoolean(ES_KEY_IS_CHECKED);
					esCheckBox.setChecked(esValue);
				}

				// check if have to load message on sms messaging
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled()) {
					// get sm previous value
					boolean smValue = extras.getBoolean(SM_KEY_IS_CHECKED);
					smCheckBox.setChecked(smValue);
				}
			}

			// change flag value
			isWebViewLoaded = true;

		} else {
			// if html, check if exists html file for terms of use
			try {
				// Only the default "EN" file name is checked here. For other languages the loaded
				// file is termsofuse_<code>.html, and its presence is never confirmed.
				if (Arrays.asList(getResources().getAssets().list("")).contains("termsofuse.html")) {

					// Load the Terms Of Use text
					if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
						// The "EN" language code maps to the unsuffixed file. For example,
						// language "FR" loads termsofuse_fr.html.
						termsOfUseWebView.loadUrl("file:///android_asset/termsofuse.html");
					} else {
						termsOfUseWebView.loadUrl("file:///android_asset/termsofuse_"
						    + IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().toLowerCase() + ".html");
					}

					// Build checkboxes texts
					if (Build.VERSION.SDK_INT >= 24) {
						touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only),
						    Html.FROM_HTML_MODE_LEGACY));
						esCheckBox.setText(Html.fromHtml(getResources().getString(
						    R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)),
						    Html.FROM_HTML_MODE_LEGACY));
						smCheckBoxLabel.setText(Html.fromHtml(getResources().getString(
            R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
					} else {
						touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only)));
						esCheckBox.setText(Html.fromHtml(getResources().getString(
						    R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name))));
						smCheckBoxLabel.setText(Html.fromHtml(getResources().getString(
                R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));

					}
					// check if font must be changed
					CommonUtils.setTextViewStyle(this, touCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
					CommonUtils.setTextViewStyle(this, esCheckBox, TextViewUtils.TextViewTypes.LABELS);
					CommonUtils.setTextViewStyle(this, smCheckBoxLabel, TextViewUtils.TextViewTypes.EDIT_TEXT);

					// get the extras passed in intent.
					Bundle extras = getIntent().getExtras();
					// With no extras, the email and SMS rows keep their layout default visibility,
					// and every checkbox keeps its default state.
					if (extras != null) {
						// get tou previous value
						boolean touValue = extras.getBoolean(TOU_KEY_IS_CHECKED);
						touCheckBox.setChecked(touValue);

						// check if have to load message on email subscription
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
							// display the email subscription
							esCheckBox.setVisibility(View.VISIBLE);
							// get es previous value
							boolean esValue = extras.getBoolean(ES_KEY_IS_CHECKED);
							esCheckBox.setChecked(esValue);
						}

						// check if sms messaging flag is enabled
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled()) {
							// display the sms messaging
							smCheckBoxLinearLayout.setVisibility(View.VISIBLE);
							// get sm previous value
							boolean smValue = extras.getBoolean(SM_KEY_IS_CHECKED);
							smCheckBox.setChecked(smValue);

						}
					}

					// toggle between normal layout and the one with web view
					termsOfUseLinearLayoutWithWebView.setVisibility(View.VISIBLE);
					// Only one of the two layouts is visible at a time.
					termsOfUseLinearLayout.setVisibility(View.GONE);
					// change flag value
					isWebViewLoaded = true;
				} else {
					// Set the Terms of use text view layout
					if (android.os.Build.VERSION.SDK_INT >= 24) {
						termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text), Html.FROM_HTML_MODE_LEGACY));
					} else {
						termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text)));
					}
					// Make it clickable
					termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
					termsOfUseTextView.setClickable(true);

					// show linear with text view
					termsOfUseLinearLayout.setVisibility(View.VISIBLE);
					// hide linear with web view
					termsOfUseLinearLayoutWithWebView.setVisibility(View.GONE);

				}
			} catch (IOException e) {
				// If listing the assets fails, neither layout visibility is changed, and
				// isWebViewLoaded stays false.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Return to the initial activity
		Intent intent = new Intent();
		// The extras are sent back only once a web view path was taken. Otherwise the caller
		// receives an empty RESULT_OK intent.
		if (isWebViewLoaded) {
			intent.putExtra(TOU_KEY_IS_CHECKED, touCheckBox.isChecked());
			intent.putExtra(ES_KEY_IS_CHECKED, esCheckBox.isChecked());
			intent.putExtra(SM_KEY_IS_CHECKED, smCheckBox.isChecked());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	// Show ProgressDialog
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	// Stop ProgressDialog
	public void stopProgressDialog() {
		// Skipped while the activity is finishing. In that case the dialog reference is kept.
		if (!isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	/**
	 * All the available request codes for an activity for result this class launches
	 */
	public static final int TOU_REQUEST_CODE = 8448;

	/**
	 * A key for maintaining the state of the checkbox widget
	 */
	public static final String TOU_KEY_IS_CHECKED = "tou_key_is_checked";

	/**
	 * A key for maintaining the state of the email subscribe checkbox widget
	 */
	public static final String ES_KEY_IS_CHECKED = "es_key_is_checked";

	/**
	 * A key for maintaining the state of the sms messaging checkbox widget
	 */
	public static final String SM_KEY_IS_CHECKED = "sm_key_is_checked";

	// progress dialogue
	ProgressDialog progressDialog;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up button behaves like back, so the checkbox result is returned
			// either way.
			onBackPressed();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#startActivity(android.content.Intent)
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Allow closing activity with animation to simulate hierarchical behavior
		CommonUtils.makeScreenUpTransitionAnimation(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#startActivityForResult(android.content.Intent, int)
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Allow closing activity with animation to simulate hierarchical behavior
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// The back transition runs after every finish, including the one called from
		// onBackPressed.
		super.finish();
		// Allow closing activity with animation to simulate hierarchical behavior
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	/**
	 * Receives the checkbox states from SMSMessagingTermsOfUseActivity. Any other request code, or
	 * a result other than RESULT_OK, shows a generic error dialog and leaves the label
	 * unclickable.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TOU_REQUEST_CODE && resultCode == RESULT_OK) {
        //sms messaging activity has no form validation, just get all the check box statuses

				//get extras values
        if(data!=null){
          boolean touChecked = data.getBooleanExtra(TOU_KEY_IS_CHECKED, false);
          touCheckBox.setChecked(touChecked);

          // The email and SMS states are copied back only when the brand enables those features,
          // which matches the rules used when the extras were first read.
          if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired() && esCheckBox!=null) {
            // get email subscribe status
            boolean esChecked = data.getBooleanExtra(ES_KEY_IS_CHECKED, false);
            esCheckBox.setChecked(esChecked);

          }
          // get sms messaging
          if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled() && smCheckBox!=null) {
            boolean smChecked = data.getBooleanExtra(SM_KEY_IS_CHECKED, false);
            smCheckBox.setChecked(smChecked);
          }
        }
        // reset check box label
        smCheckBoxLabel.setText(Html.fromHtml(getResources().getString(
				    R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
				// Re-enabled here because the click handler disables the label to stop it being
				// tapped twice while the SMS screen is open.
				smCheckBoxLabel.setClickable(true);
		} else {

			//error getting response from sms messaging activity

			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
			    null);
		}
	}
}
