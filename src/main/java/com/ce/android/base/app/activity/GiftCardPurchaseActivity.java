/*
 * Lets the user buy a new gift card or register an existing one, then sends the request through a
 * bound GiftCardPurchaseService. Buying goes through the amount dialog, which loads OrderManager
 * with the gift card's default store, merchant and total, then through OrderPaymentActivity, which
 * returns the finished GiftCardPurchaseRequest. Adding goes through AddGiftCardFragment, and the
 * request is built here. Both paths meet in purchaseGiftCard, which binds the service on first
 * use, calls itself again once connected, and may fetch a reCAPTCHA token first. Service callbacks
 * hide the progress dialog, open the confirmation screen or show an error, and reset
 * isExistingCardAdded, the shared flag that tells the two flows apart.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddGiftCardFragment;
import com.ce.android.base.app.fragment.AddGiftCardFragment.GiftCardListener;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment.GiftAmountDoneListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.util.List;

public class GiftCardPurchaseActivity extends Activity implements View.OnClickListener, GiftCardPurchaseListener {

    /**
     * Request code for the confirmation screen. Its result closes this screen whatever the result
     * code, see onActivityResult.
     */
    public static final int CONFORMATION_REQ_CODE = 2901;
    /**
     * Extra keys are shared with GiftCardConfirmationActivity, which reads the wallet flag and
     * sends the default-card flag on to the gift card view.
     */
    public static final String EXTRA_KEY_IS_FROM_WALLET = "is_from_wallet";
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";

    /**
     * Request code for OrderPaymentActivity, whose result carries the purchase request.
     */
    public static final int PAYMENT_REQ_CODE = 2900;

    private boolean isFromWallet = false;

    private ProgressDialog progressDialog;

    /**
     * The amount chosen in the dialog, with every dollar sign removed; getDoubleAmount parses it.
     */
    private String amountString;

    /**
     * The request sent to the service. It comes either from the payment screen's result or from
     * the add-card callback, and it is kept so the retry after binding can send it.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private GiftCardPurchaseService purchaseService;

    private AppConfigResponse appConfig;
    /**
     * True from the add-card dialog's done callback until the next service callback. It selects
     * which reCAPTCHA switch applies and how a response without a card identifier is handled.
     */
    private boolean isExistingCardAdded;

    private boolean isDefaultGiftCard;

    private IncentivioAplication incentivioAplication;

    /**
     * Stays null until CaptchaManager's init callback delivers it, or for good when reCAPTCHA is
     * not set up for either flow. While it is null, requests go without a token.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Fetched in the constructor, so the application instance must exist before this activity is
     * created. It is used later for the send gift card URL.
     */
    public GiftCardPurchaseActivity() {
        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.activity_gift_card_card);
        }
        else {
            setContentView(R.layout.activity_gift_card);
        }
        // appConfig must be non-null from here on; initActionBar and the config label below read
        // its gift card section.
        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        isFromWallet = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_WALLET, false);
        // Passed to the add-card dialog as its starting default-card choice.
        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);

        // Runs after the extras and appConfig are read, because the title depends on both.
        initActionBar();

        TextView configText = (TextView) findViewById(R.id.tv_label_config);
        CommonUtils.setTextViewStyle(getApplicationContext(), configText, TextViewTypes.GIFT_CARD_LABEL);
        // The card details text is a per-language list. Its index comes from
        // getIndexForLocalization, given the supported languages and the list's size.
        configText.setText(appConfig.getGiftCard().getCardDetails().get(
                CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getCardDetails().size())));

        Button purchaseButton = (Button) findViewById(R.id.btn_purchase);
        Button purchaseWithGiftCard = (Button) findViewById(R.id.btn_purchase_with_gift_card);

        CommonUtils.setTextViewStyle(getApplicationContext(), purchaseButton, TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), purchaseWithGiftCard, TextViewTypes.BUTTON);

        // Both purchase buttons open the same amount dialog, see onClick.
        purchaseButton.setOnClickListener(this);
        purchaseWithGiftCard.setOnClickListener(this);

        Button addCard = (Button) findViewById(R.id.btn_add_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), addCard, TextViewTypes.BUTTON);
        addCard.setOnClickListener(this);

        /*
         * bind view to send gift card button
         */
        Button sendGiftCard = (Button) findViewById(R.id.btn_send_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), sendGiftCard, TextViewTypes.BUTTON);
        sendGiftCard.setOnClickListener(this);

        // Close button
        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        /*
         * Brands with the send gift card button show it instead of the purchase button
         */
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSendGiftCardButtonEnable()) {
            RelativeLayout sendGiftCardBtnLayout = (RelativeLayout) findViewById(R.id.send_gift_card_layout);
            RelativeLayout purchaseGiftCardBtnLayout = (RelativeLayout) findViewById(R.id.btn_purchase_layout);
            sendGiftCardBtnLayout.setVisibility(View.VISIBLE);
            purchaseGiftCardBtnLayout.setVisibility(View.GONE);
        }

        // Captcha setup finishes asynchronously; a purchase sent before its callback arrives goes
        // without a token.
        initRecaptcha();
    }

    @Override
    protected void onDestroy() {
        // Closes the handle only if initialization delivered one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * Gets the component from layout and initialize the same.
     */
    private void initActionBar() {

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewTypes.ACTION_BAR);

        /*
         * Update gift card title
         */
        if (isFromWallet) {

            // In the wallet flow the title is a fixed string resource. Otherwise it is the
            // localized gift card title from app config.
            actionBarTitle.setText(R.string.gift_card_header);
            setTitle(R.string.gift_card_header);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
            }
        } else {
            // Uses the same localized lookup as the config label in onCreate.
            String giftCardTitle = appConfig.getGiftCard().getGiftCardTitle()
                    .get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getGiftCardTitle().size()));
            actionBarTitle.setText(giftCardTitle);
            setTitle(giftCardTitle);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
            }
        }

        // Applied after either branch's lower-casing. setAllCaps only changes the display, so with
        // both flags on, the title shows in upper case.
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
            actionBarTitle.setAllCaps(true);
        } 

        // Camel case runs last; it turns off all-caps and rewrites the text, overriding both
        // earlier choices.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
            actionBarTitle.setAllCaps(false);
            actionBarTitle.setText(CommonUtils.convertToCamelCase(actionBarTitle.getText().toString()));
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        // The back button shares this activity's onClick, which routes by view id.
        backButton.setOnClickListener(this);

    }

    /**
     * Shows a dialog to do the purchase amount input.
     */
    private void showPurchaseAmountDialog() {

        GiftCardPurchaseFragment purchaseDialog = new GiftCardPurchaseFragment();
        // Preset amounts offered by the dialog, along with the minimum and maximum from the gift
        // card config.
        List<String> selectableGiftValues = AppConfigs.getGiftCardValues();

        purchaseDialog.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(R.string.gift_card_dialog_message),
                selectableGiftValues, new GiftAmountDoneListener() {

                    @Override
                    public void onDoneAmount(String amount) {
                        // Strips every dollar sign, so "$25.00" becomes "25.00", which
                        // getDoubleAmount parses to 25.0.
                        amountString = amount.replaceAll("\\$", "");

                        Intent paymentIntent = new Intent(GiftCardPurchaseActivity.this, OrderPaymentActivity.class);
                        paymentIntent.putExtra("extra_order_authentication_status", true);
                        paymentIntent.putExtra("is_from_gift_card", true);

                        // Reuses the selected store when there is one but always overwrites its id
                        // with the gift card's default location. That change stays in OrderManager
                        // after this flow ends.
                        Store store;
                        if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
                            store = OrderManager.getOrderManagerInstance().getSelectedStore();
                        } else {
                            store = new Store();
                        }
                        store.setStoreId(appConfig.getGiftCard().getDefaultLocation());

                        OrderManager.getOrderManagerInstance().setSelectedStore(store);

                        // A fresh OrderTotal holding only the display total, from getDoubleAmount.
                        OrderTotal orderTotal = new OrderTotal();
                        orderTotal.setDisplayTotal(getDoubleAmount());

                        OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                        OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
                        // The result is handled in onActivityResult under PAYMENT_REQ_CODE.
                        startActivityForResult(paymentIntent, PAYMENT_REQ_CODE);

                    }
                });

        purchaseDialog.setCancelable(false);
        purchaseDialog.show(this.getFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Converts amount from String to Double format.
     * 
     * @return A double format purchase amount.
     */
    private double getDoubleAmount() {
        // Any parse failure, including a null amountString, logs the trace and returns 0.0 instead
        // of throwing.
        try {
            return Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_REQ_CODE) {
            // A cancel, any other result code, or missing extras all lead to the canceled toast,
            // and nothing is sent.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                // The payment screen returns the whole request under this key, replacing any
                // earlier one.
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");

                purchaseGiftCard();
            } else {
                Toast.makeText(this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CONFORMATION_REQ_CODE) {
            // Reached when the confirmation screen opened in the wallet flow returns, with any
            // result code.
            finish();
        }

    }

    private void purchaseGiftCard() {

        // When offline, only the no-internet alert appears: no progress dialog and no request.
        if (CommonUtils.isConnectionAvailable(GiftCardPurchaseActivity.this)) {
            // On the first call the service is bound instead. onServiceConnected then sets this
            // activity as listener and calls this method again with the stored purchaseRequest.
            if (purchaseService != null) {
                showProgressDialog();

                if (recaptchaHandle != null){
                    Recaptcha recaptcha = AppConfigs.getRecaptcha();
                    // The add-card flow checks the addGiftCard switch and the purchase flow checks
                    // the payment switch; with the switch off or no config, the request goes
                    // without a token.
                    if (isExistingCardAdded) {
                        /*
                         * Add Card Flow.
                         */
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isAddGiftCard()) {
                            // The token reaches callPurchaseGiftCardService through the callback.
                            // For example, with a handle, the add-card flow and addGiftCard
                            // enabled, the token is fetched before sending.
                            CaptchaManager.getCaptchaToken(this, recaptchaHandle, this::callPurchaseGiftCardService);
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    } else {
                        /*
                         * Purchase Card Flow.
                         */
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
                            CaptchaManager.getCaptchaToken(this, recaptchaHandle, this::callPurchaseGiftCardService);
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    }

                }else {
                    callPurchaseGiftCardService(null);
                }

            } else {
                // BIND_AUTO_CREATE creates the service if it is not running. The progress dialog
                // appears only on the retry after connection.
                bindService(new Intent(this, GiftCardPurchaseService.class), purchaseGiftCardConnection, Activity.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(this.getFragmentManager(), null, CustomAlertDialogType.NO_INTERNET, null, false);
        }

    }

    /**
     * captchaToken is null when no captcha applies. A synchronous IncentivioException hides the
     * progress dialog and is only logged; other outcomes arrive through the listener callbacks
     * below.
     */
    private void callPurchaseGiftCardService(String captchaToken) {
        try {
            purchaseService.purchaseGiftCard(purchaseRequest, captchaToken);
        } catch (IncentivioException e) {
            hideProgressDialog();
            Log.e(GiftCardPurchaseActivity.class.getName(), e.getErrorMessage());
        }
    }

    @Override
    public void onGiftCardPurchaseSuccess(GiftCardResponse purchaseResponse) {
        hideProgressDialog();
        // A card identifier opens confirmation. A missing identifier is an error for a purchase
        // but counts as done when adding an existing card. A null response is always an error.
        if (purchaseResponse != null) {
            if (purchaseResponse.getCardIdentifier() != null) {
                Intent confirmationIntent = new Intent(this, GiftCardConfirmationActivity.class);

                if (isFromWallet) {
                    /*
                     * when opened from the wallet, wait for the confirmation
                     * screen's result so this screen closes after it
                     */
                    confirmationIntent.putExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_FROM_WALLET, true);
                    startActivityForResult(confirmationIntent, CONFORMATION_REQ_CODE);
                } else {

                    // Outside the wallet flow this screen closes right away, leaving the
                    // confirmation screen on top.
                    startActivity(confirmationIntent);
                    finish();
                }
            } else if (!isExistingCardAdded) {
                CommonUtils.displayAlertDialog(this.getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null, false);
            } else {
                finish();
            }
        } else {
            CommonUtils.displayAlertDialog(this.getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null, false);
        }
        // Reset after every response, so the next request counts as a purchase unless the add-card
        // dialog sets the flag again.
        isExistingCardAdded = false;
    }

    @Override
    public void onGiftCardPurchaseError(IncentivioException incentivioException) {
        isExistingCardAdded = false;
        hideProgressDialog();
        // Shows the service's own error description in a custom alert.
        CommonUtils.displayAlertDialog(this.getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(this.getApplicationContext()),
                false);
    }

    private ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder to reach the service object in the same process.
            LocalBinder binder = (LocalBinder) service;
            purchaseService = (GiftCardPurchaseService) binder.getService();
            if (purchaseService != null) {
                // The listener is set before the retry so that its callbacks reach this activity.
                purchaseService.setGiftCardPurchaseListener(GiftCardPurchaseActivity.this);
                purchaseGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that the next purchaseGiftCard binds again.
            purchaseService = null;
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_bar_back_image_button || v.getId() == R.id.btn_close) {
            finish();
        } else if (v.getId() == R.id.btn_purchase) {
            showPurchaseAmountDialog();
        } else if (v.getId() == R.id.btn_purchase_with_gift_card) {
            showPurchaseAmountDialog();
        } else if (v.getId() == R.id.btn_send_gift_card) {
            /*
             * Open Browser (Send Gift Card Url)
             */
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(incentivioAplication.getBrand().getSendGiftCardUrl()));
            // Opens the brand's send gift card URL in whichever app handles view intents.
            startActivity(browserIntent);
        } else if (v.getId() == R.id.btn_add_card) {


            // The add-card dialog starts with the default-card flag from the intent; the user's
            // choice comes back in isDefaultCard.
            AddGiftCardFragment addCardDialog = new AddGiftCardFragment();
            addCardDialog.setData(isDefaultGiftCard, new GiftCardListener() {

                @Override
                public void onDoneCardNumber(String cardNumber, boolean isDefaultCard) {
                    /*
                     * User has input is_default_gift_card flag with the add card number. Now we try to do the service call on to server.
                     */

                    isExistingCardAdded = true;

                    // Built here rather than returned by the payment screen; the entered card
                    // number is sent as the payment token.
                    purchaseRequest = new GiftCardPurchaseRequest();
                    purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());

                    // User details must already be in the cache under this key. The cast expects a
                    // UserDetailsResponse, and a missing entry would leave info null.
                    UserDetailsResponse info = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");

                    purchaseRequest.setUserId(info.getUserId());

                    purchaseRequest.setLocationId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
                    purchaseRequest.setPaymentToken(cardNumber);
                    purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
                    purchaseRequest.setSourceType("MOBILE");
                    purchaseRequest.setDefault(isDefaultCard);

                    // getLastFour needs at least four characters.
                    purchaseRequest.setLastFour(getLastFour(cardNumber));
                    /*
                     * call the purchase gift card
                     */
                    purchaseGiftCard();

                }
            });

            addCardDialog.setCancelable(false);
            // Shown under the purchase fragment's tag, the same tag the amount dialog uses.
            addCardDialog.show(this.getFragmentManager(), GiftCardPurchaseFragment.TAG);
        }
    }

    /**
     * Returns the final four characters, so "1234567890123456" gives "3456". Input shorter than
     * four characters makes substring throw StringIndexOutOfBoundsException.
     */
    private String getLastFour(String cardNumber) {
        String lastForDigits = cardNumber;

        lastForDigits = lastForDigits.substring(lastForDigits.length() - 4);

        return lastForDigits;
    }

    private void showProgressDialog() {
        // The dialog is created when first needed and reused. hideProgressDialog drops it, so the
        // next call builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        // Calling this while the dialog is already showing does nothing.
        if (!progressDialog.isShowing()) {

            progressDialog.show();
        }

    }

    private void hideProgressDialog() {
        // While the activity is finishing, the dialog is left as it is and the reference is kept.
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Tells the caller that the flow ended, whether or not a card was bought or added.
        if (isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start, including the browser, payment and confirmation screens, plays the forward
        // transition.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        // Captcha starts only when it is active, has a non-empty key id, and is enabled for adding
        // gift cards or for payment.
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
                && recaptcha.getEnableFor() != null && (recaptcha.getEnableFor().isAddGiftCard() || recaptcha.getEnableFor().isPayment())) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> {
                // The lambda parameter shares the field's name, so this. is needed to store it in
                // the field.
                this.recaptchaHandle = recaptchaHandle;
            });
        }
    }
}
