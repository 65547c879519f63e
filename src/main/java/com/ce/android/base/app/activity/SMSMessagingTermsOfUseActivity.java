/*
 * Shows the SMS messaging terms of use and returns the user's consent choices to the screen that
 * opened it. onCreate loads a bundled HTML terms page into a WebView, chosen by the app language
 * code. When that asset is missing, it shows plain HTML text instead. In the WebView case,
 * checkbox states arrive in the launching intent's extras and go back under the same keys when
 * back is pressed. Starting another screen and finishing add screen transition animations.
 */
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.IOException;
import java.util.Arrays;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

public class SMSMessagingTermsOfUseActivity extends Activity {

    /**
     * 0x2100 is 8448 in decimal.
     */
    public final static int SMS_TOU_REQUEST_CODE = 0x2100;

    private CheckBox smCheckBox;
    private CheckBox esCheckBox;
    private CheckBox touCheckBox;
    /**
     * Set only when the HTML asset branch runs; onBackPressed uses it to decide whether to return
     * checkbox states.
     */
    private boolean isWebViewLoaded = false;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_messaging_terms_of_use);

        // The CARD theme removes the main layout's padding.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            FrameLayout contentTermsOfUseStyle = (FrameLayout) findViewById(R.id.sms_messaging_terms_of_use_main_layout);
            contentTermsOfUseStyle.setPadding(0,0,0,0);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.transparent_back_button);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
        setTitle(R.string.sms_messaging_terms_of_use_title);
        // Looks up the platform "up" view by name and swaps in the app's back-button selector when
        // that view exists.
        int backButtonId = Resources.getSystem().getIdentifier("up", "id", "android");
        if (backButtonId > 0) {
            ImageView imageView = (ImageView) findViewById(backButtonId);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.selector_back_button);
            }
        }

        CommonUtils.centerActionBarTitle(this);

        // On releases after JELLY_BEAN_MR2, the home icon and logo are hidden, leaving only the up
        // affordance and title.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }


        LinearLayout termsOfUseLinearLayout = (LinearLayout)findViewById(R.id.sms_messaging_terms_of_use_linear_layout);
        LinearLayout termsOfUseLinearLayoutWithWebView = (LinearLayout)findViewById(R.id.sms_messaging_terms_of_use_linear_layout_with_web_view);
        TextView termsOfUseTextView = (TextView)findViewById(R.id.sms_messaging_terms_of_use_text_view);
        TextView versionTextView = (TextView)findViewById(R.id.sms_messaging_terms_of_use_version);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Shown as the terms version label followed by versionName(versionCode). If the
            // package lookup fails, the label is hidden.
            String version = pInfo.versionName;

            //set style
            CommonUtils.setTextViewStyle(this, versionTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);

            versionTextView.setText(getString(R.string.terms_of_use_version) + " " + pInfo.versionName + "(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            versionTextView.setVisibility(View.GONE);
            e.printStackTrace();
        }

        //WEB VIEW TO DISPLAY SMS MESSAGING TERMS OF USE
        WebView touWebView = (WebView) findViewById(R.id.sms_messaging_terms_of_use_web_view);
        touWebView.getSettings().setLoadsImagesAutomatically(true);
        touWebView.getSettings().setJavaScriptEnabled(true);
        touWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        touWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        touWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        touWebView.setBackgroundColor(Color.TRANSPARENT);

        smCheckBox =(CheckBox)findViewById(R.id.check_box_sms_messaging_tou);
        touCheckBox =(CheckBox)findViewById(R.id.check_box_terms_of_use_sms);
        esCheckBox = (CheckBox)findViewById(R.id.check_box_email_subscribe_sms);
        // The terms and email-subscribe checkboxes stay hidden, but their states are still
        // restored and returned.
        touCheckBox.setVisibility(View.GONE);
        esCheckBox.setVisibility(View.GONE);

        try {

            // Use the bundled SMS terms page if present, otherwise fall back to the plain text terms.
            if(Arrays.asList(getResources().getAssets().list("")).contains("sms_messaging_termsofuse.html")) {
                //SMS messaging tou file exist
                if(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN")) {
                    // For English, the base file loads; any other code is lowercased and appended
                    // directly, so "FR" requests sms_messaging_termsofusefr.html.
                    touWebView.loadUrl("file:///android_asset/sms_messaging_termsofuse.html");
                } else {
                    //set appropriate file name based on default language
                    touWebView.loadUrl("file:///android_asset/sms_messaging_termsofuse" +
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().toLowerCase() + ".html");
                }
                // Android N added the flags overload of Html.fromHtml; older releases use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    smCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sms_messages_tou_label_caption,
                            getResources().getString(R.string.app_name)), FROM_HTML_MODE_LEGACY));
                    touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only), FROM_HTML_MODE_LEGACY));
                    esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption,
                            getResources().getString(R.string.app_name)), FROM_HTML_MODE_LEGACY));
                } else {
                    smCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sms_messages_tou_label_caption,
                            getResources().getString(R.string.app_name))));
                    touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only)));
                    esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption,
                            getResources().getString(R.string.app_name))));
                }

                //set style
                CommonUtils.setTextViewStyle(this, smCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(this, touCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(this, esCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    // A missing key reads as false. The email-subscribe box is restored only when
                    // the brand requires email subscription.
                    boolean checkBoxVal = extras.getBoolean("sm_key_is_checked");
                    smCheckBox.setChecked(checkBoxVal);

                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
                        boolean checkBoxValEs = extras.getBoolean("es_key_is_checked");
                        esCheckBox.setChecked(checkBoxValEs);
                    }

                    boolean checkBoxValTou = extras.getBoolean("tou_key_is_checked");
                    touCheckBox.setChecked(checkBoxValTou);
                }

                termsOfUseLinearLayoutWithWebView.setVisibility(View.VISIBLE);
                termsOfUseLinearLayout.setVisibility(View.GONE);
                isWebViewLoaded = true;
            } else {
                // Fallback path: terms come from a string resource, and LinkMovementMethod makes
                // its HTML links tappable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text), FROM_HTML_MODE_LEGACY));
                } else {
                    termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text)));
                }
                termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
                termsOfUseTextView.setClickable(true);
                termsOfUseLinearLayout.setVisibility(View.VISIBLE);
                termsOfUseLinearLayoutWithWebView.setVisibility(View.GONE);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Checkbox states are returned only when the WebView branch ran. The result is RESULT_OK
        // either way, so the caller sees the same keys it sent.
        if(isWebViewLoaded) {
            returnIntent.putExtra("sm_key_is_checked", smCheckBox.isChecked());
            returnIntent.putExtra("tou_key_is_checked", touCheckBox.isChecked());
            returnIntent.putExtra("es_key_is_checked", esCheckBox.isChecked());
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void showProgressDialog() {

        // A dialog is created and shown only when none exists, so repeated calls never stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {

        // Nothing is dismissed while the activity is finishing.
        if (isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference lets the next showProgressDialog build a new dialog.
            progressDialog = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up button takes the same path as the back key, so consent states are
            // returned there too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent,requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The back animation runs after every finish, including the one called from onBackPressed.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
