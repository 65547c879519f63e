package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment.OrderType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaListener;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.android.base.app.util.payment.googlepay.PaymentsUtil;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.OrderStatus;
import com.ce.sdk.domain.payment.PaymentConfig;
import com.ce.sdk.domain.payment.PaymentMode;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sqip.CardDetails;
import sqip.CardEntry;

/**
 * The activity is its own GiftCardListener, so giftCardService reports the default-card lookup
 * straight back here. It is also the GoogleApiClient connection-failure listener, and that
 * callback only logs. Almost all state lives in instance fields that the service callbacks and
 * dialog listeners read and change, so the order of calls matters.
 */
public class OrderPaymentActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener, GiftCardListener {

    private static final String TAG = "OrderPaymentActivity";

    // Key value to get currency code from attributes
    private static final String CURRENCY_CODE_KEY = "currencycode";
    /**
     * Starts as the brand's default currency. initPaymentListener replaces it when the init
     * response carries a non-null "currencycode" attribute. Both Google Pay request builders read
     * it, so it must be set before either one runs.
     */
    private String CURRENCY_CODE = IncentivioAplication.getIncentivioAplicationInstance()
            .getBrand().getDefaultCurrencyCode();

    //------ Brain Tree Constants ----------------------->
    private static final int REQUEST_CODE_BRAIN_TREE = 27246;
    /**
     * Request code for the Google Pay sheet in the Braintree path. Its RESULT_OK result is
     * tokenized through braintreeFragment instead of being paid directly.
     */
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE = 1026;
    /**
     * Attribute key that processBrainTreeAuthentication reads into brainTreeClientToken.
     * openBrainTreeActivity refuses to start the drop-in screen when the stored value is null or
     * empty.
     */
    private static final String KEY_BRAIN_TREE_CLIENT_TOKEN = "CLIENT_TOKEN";
    //--------------------------------------------------->

    //------ Google Pay Constants ----------------------->
    private static final String KEY_GOOGLE_PAY_MERCHANT_ID = "gatewayMerchantId";
    /**
     * Attribute whose value goes through Boolean.parseBoolean, so a missing key or any text other
     * than "true" (in any case) leaves Google Pay disabled.
     */
    private static final String KEY_ANDROID_PAY = "androidpayenabled";
    /**
     * Request code for the native Google Pay sheet. Its RESULT_OK result holds the payment token
     * that is charged directly.
     */
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE = 1025;
    //--------------------------------------------------->

    //------ Moneris Constants -------------------------->
    private static final String KEY_MORERIS_PUBLIC_KEY = "profileid";
    /**
     * The "profileid" and "url" attributes become monerisPublicKey and monerisUrl, which
     * openMonerisActivity passes as the key and URL extras.
     */
    private static final String KEY_MORERIS_URL = "url";
    /**
     * Read together with KEY_RISK_ENABLED in processMonerisAuthentication. 3-D Secure is switched
     * on only when RISK_ENABLED parses as true and this strategy equals "3DS", ignoring case.
     */
    private static final String KEY_RISK_STRATEGY = "RISK_STRATEGY";
    /**
     * Parsed with Boolean.parseBoolean, so a missing value counts as false and 3-D Secure stays
     * off.
     */
    private static final String KEY_RISK_ENABLED = "RISK_ENABLED";
    //--------------------------------------------------->

    //------ Heartland Constants ------------------------>
    private static final String KEY_HEARTLAND_PUBLIC_KEY = "publickey";
    //--------------------------------------------------->

    //------ Spreedly - Vantiv ---------------------------->
    private static final String KEY_SPREEDLY_HTML_CONTENT = "hostedPaymentPageHtml";
    /**
     * The value under this key is stored in vantivTransactionId and passed to the card screen as
     * the payment key extra.
     */
    private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";
    /**
     * processVantivAuthentication keeps the connector attribute only when it equals
     * PAYMENT_CONNECTOR_VANTIV_OMNI_KEY, ignoring case. Any other connector leaves
     * vantivConnectorType null.
     */
    public static final String PAYMENT_CONNECTOR_KEY = "PaymentConnector";
    /**
     * Compared case-insensitively. The attribute's own spelling, not this constant, is what gets
     * stored and forwarded as the vantiv type extra.
     */
    public static final String PAYMENT_CONNECTOR_VANTIV_OMNI_KEY = "vantiv-omni";
    //------ Spreedly - Vantiv ---------------------------->

    //------------------------- REQUEST CODES ---------------------------------------->
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    /**
     * One request code is shared by every card-entry screen that openPaymentActivity starts, so
     * onActivityResult reads the same result extras whichever screen answered.
     */
    private static final int REQUEST_CODE_OTHER = 27247;
    /**
     * onActivityResult has no branch for this code, so a result from the card-type screen reaches
     * the final else and calls onBackPressed.
     */
    private static final int CARD_TYPE_SELECTION_REQUEST_CODE=1007;

    //------------------------- Activity result params ------------------------------------->
    public static final String EXTRA_KEY_REQ_OBJ = "purchase_card_req_obj";
    /**
     * When the caller sets this to true, the activity runs in top-up mode: the order type is
     * forced to pickup, in-store pay is hidden, and payment tokens are handed back to the caller
     * instead of being charged.
     */
    public static final String EXTRA_IS_FROM_GIFT_CARD = "is_from_gift_card";
    /**
     * When true, a successful init payment opens the gift-card confirmation dialog before any
     * gateway-specific processing.
     */
    public static final String EXTRA_IS_FROM_GIFT_CARD_SUCCESS = "is_from_gift_card_success";
    /**
     * Result extras that card-entry screens put on their RESULT_OK intent. onActivityResult reads
     * them into the eight-argument makeOrderPayment, using -1 as the default for the expiration
     * year and month.
     */
    public static final String EXTRA_PAYMENT_CARD_TOKEN = "extra_order_card_token";
    public static final String EXTRA_PAYMENT_METHOD_TYPE = "extra_order_payment_method_type";
    public static final String EXTRA_PAYMENT_ZIP_CODE = "extra_order_payment_zip_code";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";
    public static final String EXTRA_EXPIRATION_YEAR = "extra_expiration_year";
    public static final String EXTRA_EXPIRATION_MONTH = "extra_expiration_month";
    public static final String EXTRA_IS_ONETIME_PAYMENT = "extra_is_onetime_payment";
    public static final String EXTRA_PAYMENT_CARD_EXP_DATE = "extra_order_exp_date";

    /**
     * Put on both the success and the cancel result, so the caller can tell a completed payment
     * from a back press.
     */
    public static final String EXTRA_ORDER_PAYMENT_STATUS = "extra_order_payment_status";

    //-----------------Class members--------------------------------------->
    private String brainTreeClientToken = null;
    /**
     * Created only by createGoogleApiClient, for the MONERIS, SPREEDLY and SQUARE paths when
     * Google Pay is enabled. A null check before each creation keeps it to one instance.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Each processor except the SQUARE one sets this from the init response before it decides
     * between the Google Pay chooser and card entry. The request builders also require it before
     * they choose the GOOGLE_PAY type.
     */
    private boolean isAndroidPayEnable = false;

    //--------------------- INTERNAL STATUS FIELDS ----------------------------------------------//
    private boolean isAuthenticated = false;
    /**
     * Set only when the make-payment response status is ORDER_SUCCESS or PAYMENT_SUCCESS. Both
     * result intents report it.
     */
    private boolean isPaymentSuccessful = false;

    //Get from init payment
    private boolean is3DSecureEnable = false;
    /**
     * Filled only by Moneris processing and never cleared. openPaymentActivity forwards it with
     * is3DSecureEnable, so other gateways send false and null.
     */
    private String is3DSecureUrl = null;

    /**
     * Null until the matching service connection fires. Every method that needs one of these
     * services binds it when it finds null and returns without doing anything else.
     */
    private PaymentService paymentService = null;
    private ProgressDialog progressDialog = null;
    private CreateOrderService updateOrderService = null;

    //internal status fields
    private boolean isUpdateOrderError = false;
    /**
     * The retry button in customAlertDialogListener checks these flags in a fixed order: init,
     * then update, then make payment. The first flag that is true decides which call runs again.
     * Each flag is cleared by its own success callback.
     */
    private boolean isCreditBalanceError = false;
    private boolean isInitPaymentError = false;
    private boolean isMakePaymentError = false;

    //Payment and order type fields
    private String paymentNonce = null;
    /**
     * Copied from OrderManager in onCreate and forced to pickup in gift-card mode. The
     * paymentConfig match, the min/max error text and the make-payment request read this field,
     * while initializeUpdateOrderRequest and the analytics logs read OrderManager directly.
     */
    private OrderType orderType;
    private boolean isOneTimePayment = false;

    /**
     * A new fragment is created for each Braintree Google Pay attempt. onActivityResult needs it
     * to tokenize the returned PaymentData.
     */
    private BraintreeFragment braintreeFragment = null;
    /**
     * These two flags are set as an exclusive pair. remakeOrderPayment reads them to retry with
     * the same method the user chose before.
     */
    private boolean isAndroidPaySelected = false;
    private boolean isBrainTreePaySelected = false;
    private String monerisPublicKey;
    private String monerisUrl;
    /**
     * The first config from the init response whose order type name matches orderType. Its first
     * payment mode decides NO_PAYMENT handling and, through PAYMENT_OPTIONAL, whether the
     * pay-in-store option appears.
     */
    private PaymentConfig paymentConfig = null;

    private String heartLandPublicKey;
    private String vantivTransactionId;
    private String vantivConnectorType;
    /**
     * Taken from the "postal_code" extra of a card-screen result. Later init requests send it as
     * the billing zip, and the guest VANTIV web view receives it as an extra.
     */
    private String postalCode = null;
    /**
     * Both flags are set by chooser buttons and cleared by initializeMakePaymentOrderRequest after
     * each request is built, so they affect only one payment attempt.
     */
    private boolean isOtherCarsSelected;
    private boolean isPayLaterSelected;

    /**
     * spreedlyHtmlContent is needed before the SPREEDLY card screen can open. googlePayMerchantId
     * is written into the brand's GooglePay environment just before the native payment request.
     */
    private String spreedlyHtmlContent;
    private String googlePayMerchantId;
    /**
     * Created on the first readiness check. The Braintree Google Pay path reuses it to load
     * payment data, so it has to exist before that path runs.
     */
    private PaymentsClient mPaymentsClientGooglePayNative;
    private static final int REQUEST_CODE_GUEST_CHECKOUT_SQUARE = 1027;
    private GiftCardService giftCardService;
    /**
     * Set only when the gift-card confirmation is accepted. It makes the request type GIFT_CARD
     * and adds the default card's type, then it is reset after the request is built.
     */
    private boolean isGiftCardSelected;
    private boolean isFromGiftCard;
    private boolean isFromGiftCardTopUpSuccess;

    private UserManagementService userManagementService;
    /**
     * True only when the server returned non-blank first name, last name and phone. Without it,
     * initPaymentConfigs sends the user to OrderAuthenticationActivity.
     */
    private boolean isUserDetailsFetched;

    /**
     * Assigned asynchronously by the CaptchaManager callback. While it is null, payments are sent
     * with a null captcha token and no captcha round trip.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Logs the selected payment option to Facebook if the event manager is enabled
     *
     * @param paymentName Payment option used
     */
    private void sendPaymentLogsToFacebookAnalytics(String paymentName) {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled())
            FacebookEventManager.getInstance().logPaymentMethodSelection(this, paymentName);
    }

    /**
     * Retries the payment with the previously selected payment method,
     * or shows the payment method selection again.
     */
    private void remakeOrderPayment() {
        // A Google Pay choice is checked first, and the brand's gateway decides between the
        // Braintree-tokenized and the native request. A Braintree drop-in choice reopens the
        // drop-in screen. With neither, the chooser dialog is shown again, with or without the
        // Google Pay option.
        if (isAndroidPaySelected) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                sendPaymentRequestAndroidPayBraintree();
            } else {
                sendPaymentRequestAndroidPayNative();
            }
        } else if (isBrainTreePaySelected) {
            openBrainTreeActivity();
        } else {
            if (isAndroidPayEnable) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null, false, false, isInStorePayEnabled(),isFromGiftCard);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled(),isFromGiftCard);
            }
        }
    }

    /**
     * Choosing OTHER_CARD sets isOtherCarsSelected first, so that route skips the drop-in screen
     * and opens the generic card screen tagged BRAINTREE. The client token is not needed on that
     * route.
     */
    private void openBrainTreeActivity() {
        if (isOtherCarsSelected) {
            openPaymentActivity(null, null, null, IBrandProperties.PaymentMethod.BRAINTREE);
        } else {
            // A missing token shows GENERIC_ERROR. With no error flag set, its retry restarts at
            // validation, which runs init payment again and can deliver a new token.
            if (this.brainTreeClientToken == null || this.brainTreeClientToken.equals("")) {
                Log.d(TAG, "Client Token:" + this.brainTreeClientToken);
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            } else {
                isBrainTreePaySelected = true;
                isAndroidPaySelected = false;

                // The drop-in screen is limited to vaulted cards: PayPal, Venmo and its own Google
                // Pay are disabled. The amount label uses "$%.2f" in the default locale, so 12.5
                // gives "$12.50", or "$12,50" in a locale with a comma decimal.
                DropInRequest dropInRequest = new DropInRequest()
                        .clientToken(this.brainTreeClientToken)
                        .vaultManager(true)
                        .disablePayPal()
                        .disableVenmo()
                        .disableGooglePayment()
                        .amount(String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
                // The drop-in result comes back under REQUEST_CODE_BRAIN_TREE, where the nonce is
                // stored in paymentNonce and paid through the no-argument makeOrderPayment.
                startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE_BRAIN_TREE);
            }
        }
    }

    private void openMonerisActivity() {
        // Without the "profileid" attribute the Moneris card screen cannot start, so a null or
        // empty key shows the generic error instead.
        if (this.monerisPublicKey == null || this.monerisPublicKey.equals("")) {
            Log.d(TAG, "Moneris public key:" + this.monerisPublicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            openPaymentActivity(this.monerisPublicKey, null, monerisUrl, IBrandProperties.PaymentMethod.MONERIS);
        }
    }

    private void openHeatLandActivity(String hearLandPublicKey) {
        // The same guard as the other gateways: an empty or null key from the init response ends
        // in GENERIC_ERROR instead of opening the card screen.
        if (hearLandPublicKey == null || hearLandPublicKey.equals("")) {
            Log.d(TAG, "Heartland public key:" + hearLandPublicKey);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            openPaymentActivity(hearLandPublicKey, null, null, IBrandProperties.PaymentMethod.HEARTLAND);
        }
    }

    private void openSpreedlyActivity(String spreedlyHtmlContent) {
        // The hosted page markup is required. When it is missing, the user gets a generic error
        // instead of a blank payment page.
        if (spreedlyHtmlContent == null || spreedlyHtmlContent.equals("")) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            openPaymentActivity(spreedlyHtmlContent, null, null, IBrandProperties.PaymentMethod.SPREEDLY);
        }
    }

    private void openVantivActivity(String vantivId, String vantivType) {
        // Only the transaction value is checked. A null connector type is allowed and is forwarded
        // as a null extra.
        if (vantivId == null || vantivId.equals("")) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            openPaymentActivity(vantivId, vantivType, null, IBrandProperties.PaymentMethod.VANTIV);
        }
    }

    private void openSquareActivity() {
        // The SQUARE route has no key precondition. openPaymentActivity decides between the Square
        // card-entry SDK and the app's own screens.
        openPaymentActivity(null, null, null, IBrandProperties.PaymentMethod.SQUARE);
    }

    /**
     * The destination depends on the session and on the brand's configured gateway, not on the
     * paymentMethod argument. A guest on a SQUARE brand gets the SDK card entry with no extras. A
     * signed-in user always gets CreditCardPaymentActivity. Other guests get a screen chosen by
     * the brand gateway. The argument is only forwarded as the "extra_payment_method" name.
     */
    private void openPaymentActivity(String key, String vantivType, String paymentUrl, IBrandProperties.PaymentMethod paymentMethod) {
        Intent intent=null;
        if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()==null
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SQUARE){
            boolean collectPostalCode = true;
            // Asks the SDK to collect the postal code. The result returns under
            // REQUEST_CODE_GUEST_CHECKOUT_SQUARE and is not handled as a REQUEST_CODE_OTHER
            // result.
            CardEntry.startCardEntryActivity(this, collectPostalCode,
                    REQUEST_CODE_GUEST_CHECKOUT_SQUARE);
        }else{
            if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()!=null){
                intent = new Intent(this, CreditCardPaymentActivity.class);
            }else{
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() ==
                        IBrandProperties.PaymentMethod.VANTIV){
                    intent = new Intent(this, PaymentWebViewActivity.class);
                    // postalCode may still be null here. It is only filled after an earlier
                    // card-screen result returned one.
                    intent.putExtra("postal_code", postalCode);
                } else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() ==
                        IBrandProperties.PaymentMethod.SPREEDLY){
                    intent= new Intent(this,SpreedlyPaymentActivity.class);
                    intent.putExtra("extra_html_content", spreedlyHtmlContent);
                    // The shared extras below write the same "extra_location_id" key again with
                    // the same store id.
                    intent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                }else{
                    intent = new Intent(this,AddCreditCardActivity.class);
                }
            }
            // The amount label uses CommonUtils.getLocale(), so an amount of 7.5 becomes "$7.50"
            // with that locale's decimal separator.
            intent.putExtra("extra_amount", String.format(CommonUtils.getLocale(),"$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
            intent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
            intent.putExtra("extra_payment_key", key);
            intent.putExtra("extra_payment_url", paymentUrl);
            intent.putExtra("extra_payment_method", paymentMethod.name());
            intent.putExtra("extra_payment_vantiv_type", vantivType);
            // The 3-D Secure flag and URL are filled only by Moneris processing. For other
            // gateways they arrive as false and null.
            intent.putExtra("extra_payment_secure_enable", is3DSecureEnable);
            intent.putExtra("extra_payment_secure_url", is3DSecureUrl);
            // Tells the card screen whether the user came in through the OTHER_CARD chooser
            // button.
            intent.putExtra("extra_other_gift_card", isOtherCarsSelected);
            // Every non-SDK destination answers under REQUEST_CODE_OTHER, whose handler reads the
            // EXTRA_* result keys declared above.
            startActivityForResult(intent, REQUEST_CODE_OTHER);
        }
    }

    /**
     * Sends the amount, store, key, URL, method name and vantiv type like openPaymentActivity, but
     * no 3-D Secure or other-card extras, and uses CARD_TYPE_SELECTION_REQUEST_CODE for its
     * result.
     */
    private void openCardTypeSelectionActivity(String key, String vantivType, String paymentUrl, IBrandProperties.PaymentMethod paymentMethod) {
        Intent intent = new Intent(this,CardTypeSelectionActivity.class);
        intent.putExtra("extra_amount", String.format(Locale.getDefault(),"$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        intent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        intent.putExtra("extra_payment_key", key);
        intent.putExtra("extra_payment_url", paymentUrl);
        intent.putExtra("extra_payment_method", paymentMethod.name());
        intent.putExtra("extra_payment_vantiv_type", vantivType);
        startActivityForResult(intent, CARD_TYPE_SELECTION_REQUEST_CODE);

    }

    /**
     * Only sets state and starts the asynchronous chain. Everything after the user-details fetch
     * runs from service and activity callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Read before the extras so that gift-card mode can override it.
        orderType = OrderManager.getOrderManagerInstance().getOrderType();

        //* Setting up Order Type
        // disabling delivery option for gift card
        if (getIntent().getExtras() != null) {
            // Without extras, both gift-card flags keep their default false and the activity pays
            // a normal order.
            isFromGiftCard = getIntent().getExtras().getBoolean(
                    EXTRA_IS_FROM_GIFT_CARD, false);
            if (isFromGiftCard) {
                // A gift-card top-up is always treated as pickup, so no delivery instructions or
                // delivery options reach the request.
                orderType = OrderType.ORDER_TYPE_PICK_UP;
            }
            isFromGiftCardTopUpSuccess = getIntent().getExtras().getBoolean(EXTRA_IS_FROM_GIFT_CARD_SUCCESS, false);
        }
        // This call starts the chain: user details, gift card, validation, then init payment.
        getUserDetails();

        // Runs after the chain has started. Because the handle arrives in a callback, a payment
        // made before it arrives is sent without a captcha token.
        initRecaptcha();
    }

    /**
     * Has three outcomes. With a bound service it fetches details, and the listener continues the
     * flow. On the first call the service is null, so it binds and the connection calls this
     * method again. Offline, it skips the fetch, so isUserDetailsFetched stays false and
     * initPaymentConfigs opens the authentication screen.
     */
    private void getUserDetails() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (userManagementService!=null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try {
                    // The dialog is shown before the request. The listener continues the flow
                    // without dismissing it, and a later stopProgressDialog, such as the one in
                    // the init payment callbacks, closes it.
                    showProgressDialog();
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException e) {
                    // A failed request is not retried. The flow continues with whatever details
                    // OrderManager already holds.
                    initPaymentConfigs();
                }
            } else {
                //Binding User Management Service
                bindService(new Intent(getApplicationContext(), UserManagementService.class),
                        userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            initPaymentConfigs();
        }
    }

    //User Management
    private UserManagementListener userManagementListener = new UserManagementListener() {
        // Only the details fetch is used here, so both update callbacks are empty.
        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {

        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException incentivioException) {

        }

        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse response) {
            // Only complete details replace the OrderManager customer. Email is copied but is not
            // part of the completeness check.
            if(isUserDetailsAvailable(response)){
                isUserDetailsFetched = true;
                Customer customer = new Customer();
                customer.setEmail(response.getEmail());
                customer.setFirstName(response.getFirstName());
                customer.setLastName(response.getLastName());
                customer.setPhone(response.getPhoneNumber());
                customer.setCustomerId(response.getUserId());
                OrderManager.getOrderManagerInstance().setCustomer(customer);
            }
            // Runs on both complete and incomplete responses. Incomplete ones leave
            // isUserDetailsFetched false and so lead to the authentication screen.
            initPaymentConfigs();
        }

        @Override
        public void onGetUserDetailsError(IncentivioException e) {
            // A failed fetch continues the same way as an incomplete one and ends at the
            // authentication screen.
            initPaymentConfigs();
        }
    };

    //Service connection for user management service
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            userManagementService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // The binder is cast to the SDK LocalBinder to get the local service instance.
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if (userManagementService != null) {
                //Fetch user details from server
                userManagementService.setUserManagementListener(userManagementListener);
                // Calls back into getUserDetails, which now finds a non-null service and sends the
                // actual request.
                getUserDetails();
            }
        }
    };



    /**
     * trim() makes whitespace-only values count as missing, so a phone of "   " fails. Email is
     * not checked, so a null email still passes.
     */
    private boolean isUserDetailsAvailable(UserDetailsResponse response) {
        return (response != null &&
                response.getLastName() != null && !response.getLastName().trim().equalsIgnoreCase("") &&
                response.getFirstName() != null && !response.getFirstName().trim().equalsIgnoreCase("") &&
                response.getPhoneNumber()!= null && !response.getPhoneNumber().trim().equalsIgnoreCase("")
                );
    }

    /**
     * Runs after user details and again from the gift-card dialog's "other options" button and
     * after a credit-balance error. Once a default gift card is cached in OrderManager, later
     * calls skip the lookup and go straight to validation.
     */
    private void initPaymentConfigs() {
        if(isUserDetailsFetched) {
            if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() == null) {
                getGiftCard();
            } else {
                // A cached default card means the user was already verified in this session, so
                // the flag is set without another server call.
                isAuthenticated = true;
                validateEmailAndPhoneNumber();
            }
        } else {
            //Navigate user to Order Authentication Activity for getting the Email and PhoneNumber
            Intent orderAuthenticationIntent = new Intent(this, OrderAuthenticationActivity.class);

            // The authentication screen gets the session state, so it can tell a signed-in user
            // from a guest.
            if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()!=null){
                orderAuthenticationIntent.putExtra("extra_order_authentication_status", true);
            }else{
                orderAuthenticationIntent.putExtra("extra_order_authentication_status", false);
            }
            // RESULT_OK resumes the flow at validation. Any other result cancels the whole payment
            // screen.
            startActivityForResult(orderAuthenticationIntent, ORDER_AUTH_REQ_CODE);
        }
    }

    /**
     * Each unbind has its own try because unbindService throws when the connection was never
     * bound, and any of the four services may not have been used.
     */
    @Override
    protected void onDestroy(){
        //unbinding payment service
        try {
            this.unbindService(paymentServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
            this.unbindService(updateOrderServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
            this.unbindService(giftCardConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
            this.unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.v(TAG,"Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        if(recaptchaHandle != null){
            // The reCAPTCHA handle is closed only when initialization produced one.
            CaptchaManager.closeCaptcha(OrderPaymentActivity.this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * This is the single exit for cancels and errors. It reports RESULT_CANCELED but still passes
     * isAuthenticated, so the caller can keep a successful authentication even when payment did
     * not happen.
     */
    @Override
    public void onBackPressed(){
        //Pass the authentication status in intent and send cancel result to the caller
        Intent i = new Intent();
        i.putExtra("extra_order_authentication_status", isAuthenticated);
        i.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * Routes each result code to its handler. A cancel or failure from any external screen shows a
     * toast, where the branch has one, and leaves through onBackPressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
        if (requestCode == ORDER_AUTH_REQ_CODE) {
            //Order Authentication Response
            if (resultCode == Activity.RESULT_OK) {
                //Authenticated
                Log.v(TAG,"Authentication Success.");
                isAuthenticated = true;
                // Continues directly to validation and init payment, skipping the gift-card lookup
                // that the signed-in path performs.
                validateEmailAndPhoneNumber();
            } else {
                Log.v(TAG,"User canceled the authentication status.");
                Toast.makeText(this, getResources().getText(R.string.order_authentication_process_canceled), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_GUEST_CHECKOUT_SQUARE) {
            if (resultCode == RESULT_OK) {
                // Convert the data to CardEntry.Result, a convenience class.
                CardEntry.handleActivityResult(data, result -> {
                    if (result.isSuccess()) {
                        CardDetails cardResponseData = result.getSuccessValue();
                        String cardNonce = cardResponseData.getNonce();
                        int expirationYear = cardResponseData.getCard().getExpirationYear();
                        int expirationMonth = cardResponseData.getCard().getExpirationMonth();
                        String zipCode = cardResponseData.getCard().getPostalCode();
                        String cardType = cardResponseData.getCard().getBrand().name();
                        // The SDK card-entry result sets no payment method type or risk id and is
                        // never a one-time transaction, so those arguments are fixed.
                        makeOrderPayment(cardNonce, cardType,
                                expirationYear, expirationMonth, false,
                                null, zipCode, null);
                    } else if (result.isCanceled()) {
                        Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
            } else {
                Toast.makeText(this, getResources().getText(R.string.order_payment_canceled_text), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }

        }

        // Nonce for Guest Checkout
        else if (requestCode == REQUEST_CODE_BRAIN_TREE) {

            if (resultCode == Activity.RESULT_OK) {
                // The drop-in result holds the vaulted nonce. It is stored in the field because
                // the no-argument makeOrderPayment reads paymentNonce through
                // initializeMakePaymentOrderRequest.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                PaymentMethodNonce nonce = result.getPaymentMethodNonce();
                Log.d(TAG, "Received Payment Nonce [OBJ]");
                paymentNonce = nonce.getNonce();
                Log.d(TAG, "Received Payment Nonce [Value]");

                makeOrderPayment();

            } else {
                // an error occurred or the user canceled
                Log.v(TAG,"Received Error");
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();
            }

        }
        // Nonce for Other Payment cards
        else if (requestCode == REQUEST_CODE_OTHER) {

            if (resultCode == Activity.RESULT_OK) {



                // This local paymentNonce hides the field and goes straight to the eight-argument
                // overload, so the field still holds any older nonce.
                String paymentNonce = data.getStringExtra(EXTRA_PAYMENT_CARD_TOKEN);
                String methodType = data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE);
                String zipCode = data.getStringExtra(EXTRA_PAYMENT_ZIP_CODE);
                String cardType = data.getStringExtra(EXTRA_CARD_TYPE);
                // -1 marks a missing expiration. The payment overload then leaves the request's
                // expiration unset, so a result without these extras sends no expiration.
                int expirationYear = data.getIntExtra(EXTRA_EXPIRATION_YEAR, -1);
                int expirationMonth = data.getIntExtra(EXTRA_EXPIRATION_MONTH, -1);
                boolean isOneTimeTransaction = data.getBooleanExtra(EXTRA_IS_ONETIME_PAYMENT, false);

                // Stored in the field so that later init payment requests carry it as the billing
                // zip.
                postalCode = data.getStringExtra("postal_code");

                makeOrderPayment(paymentNonce, cardType, expirationYear, expirationMonth,
                        isOneTimeTransaction, methodType, zipCode, data.getStringExtra("riskTransactionId"));

            } else {
                Log.d(TAG, "Received Error");
                Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                onBackPressed();

            }
        } else if (requestCode == LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The helper extracts the gateway token from the returned PaymentData. A null
                    // or empty token is treated like a cancel.
                    String token = PaymentsUtil.getPaymentToken(PaymentData.getFromIntent(data));
                    if (token != null && !token.isEmpty()) {
                        makeOrderPayment(token);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "Google pay :: RESULT_CANCELED");
                    Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    onBackPressed();
                    break;
                // A Google Pay error is only logged before leaving. Unlike a cancel, it shows no
                // toast.
                case AutoResolveHelper.RESULT_ERROR:
                    // Log the status for debugging
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Log.e(TAG, "Google pay error::Status:" + status);
                    onBackPressed();
                    break;
                // Result codes other than OK, canceled and error leave the screen open with no
                // action.
                default:
                    break;
            }
        }else if (requestCode == LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The nonce does not come back here. Braintree calls
                    // paymentMethodNonceCreatedListener, which stores it and makes the payment.
                    GooglePayment.tokenize(braintreeFragment, PaymentData.getFromIntent(data));
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Google pay :: RESULT_CANCELED");
                    onBackPressed();
                    break;
                case AutoResolveHelper.RESULT_ERROR:
                    // Log the status for debugging
                    Status status = AutoResolveHelper.getStatusFromIntent(data);
                    Log.e(TAG, "Google pay error::Status:" + status);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        } else {
            // Any other code, including CARD_TYPE_SELECTION_REQUEST_CODE, ends the screen.
            Log.d(TAG, "Received RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
            onBackPressed();
        }
    }


    /**
     * Update Order Service Connection
     */
    private ServiceConnection updateOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the field makes the next updateOrder bind the service again.
            updateOrderService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            updateOrderService = ((LocalBinder<CreateOrderService>) service).getService();

            if (updateOrderService != null) {
                updateOrderService.setOrderCreationListener(orderCreationListener);
                // The first updateOrder call only binds. Once connected, this call sends the
                // actual request.
                updateOrder();
            }
        }
    };

    /**
     * Update Order Service Callback
     */
    private OrderCreationListener orderCreationListener = new OrderCreationListener() {

        @Override
        public void onOrderCreationSuccess(CreateOrderResponse response) {
            // Clearing the flag here keeps a later retry button from reusing the update step.
            isUpdateOrderError = false;
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + response);
            if (response != null && response.getOrderId() != null) {
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + response.getOrderId());
                // A successful update continues into validation and init payment, the same path
                // the main flow takes.
                validateEmailAndPhoneNumber();
            } else {
                Log.d(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException e) {
            // Setting the flag makes the retry button call updateOrder again, unless an init error
            // is also set, since that is checked first.
            isUpdateOrderError = true;
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    };



    /**
     * Updates the order with the requested fulfill time
     */
    private void updateOrder() {
        // The request is sent only when connected and the service is bound. Otherwise this binds
        // the service, and the connection calls this method again.
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (updateOrderService != null) {
                try {
                    updateOrderService.setOrderCreationListener(orderCreationListener);
                    updateOrderService.createOrder(initializeUpdateOrderRequest());
                    // The dialog is shown after createOrder returns, so an exception from
                    // createOrder never shows it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.v(TAG,"Exception Occurred:"+e.getErrorMessage());
                    // A synchronous failure only sets the flag. No dialog appears, so the user
                    // gets no retry prompt.
                    isUpdateOrderError = true;
                    e.printStackTrace();
                }
            } else {
                //Binding Update Order Service
                this.bindService(new Intent(OrderPaymentActivity.this,
                        CreateOrderService.class), updateOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // The NO_INTERNET dialog goes to the shared listener, and the flag makes a later retry
            // choose updateOrder.
            isUpdateOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Initiates Update Order Request for updating Order Status
     *
     * @return Instance of {@link Order}
     */
    private Order initializeUpdateOrderRequest() {
        // Builds the order snapshot from OrderManager: order id, client id, store, order type,
        // requested fulfill time, OPEN status and customer. The store must already be selected,
        // since getSelectedStore() is dereferenced.
        OrderManager orderManager = OrderManager.getOrderManagerInstance();

        Order createOrderRequest = new Order();
        createOrderRequest.setOrderId(orderManager.getOrderID());
        createOrderRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        createOrderRequest.setLocationId(orderManager.getSelectedStore().getStoreId());

        // A null order type leaves the field unset instead of sending the text "null".
        if (orderManager.getOrderType() != null) {
            createOrderRequest.setOrderType(orderManager.getOrderType().toString());
        }

        createOrderRequest.setRequestedFulfillTime(orderManager.getRequestedFulFillTime());
        createOrderRequest.setStatus(com.ce.sdk.domain.order.OrderStatus.OPEN);

        if (orderManager.getOrderType() == OrderType.ORDER_TYPE_DELIVERY) {
            //Adding Delivery Address and Instructions
            String deliveryInstructions = (null != orderManager.getDeliveryInstructions()) ? orderManager.getDeliveryInstructions() : "";
            DeliveryInfo deliveryInfo = new DeliveryInfo();
            deliveryInfo.setDeliveryInstructions(deliveryInstructions);
            deliveryInfo.setDeliveryAddress(orderManager.getAddress());
            createOrderRequest.setDelivery(deliveryInfo);
        }

        createOrderRequest.setCustomer(orderManager.getCustomer());

        return createOrderRequest;
    }

    /**
     * Payment Service Connection
     */
    private ServiceConnection paymentServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the field makes the next payment step bind the service again.
            paymentService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // Each bind of PaymentService, including one started from a makeOrderPayment overload,
            // resumes at validation. The flow therefore restarts from init payment instead of
            // sending the pending payment.
            paymentService = ((LocalBinder<PaymentService>) service).getService();

            if (paymentService != null) {
                // The listener is attached before validation so the init response reaches
                // initPaymentListener.
                paymentService.setInitPaymentListener(initPaymentListener);
            }
            validateEmailAndPhoneNumber();
        }
    };

    /**
     * Initialize Payment Callback
     */
    private InitPaymentListener initPaymentListener = new InitPaymentListener() {

        @Override
        public void onInitPaymentServiceSuccess(InitPaymentResponse response) {
            Log.d(TAG, "Received Payment response:" + response);
            // Clearing the flag moves later retries on to the make-payment or update steps.
            isInitPaymentError = false;
            stopProgressDialog();
            if (response != null) {

                // Use the currency code from the payment attributes when present
                if(response.getAttributes()!=null && response.getAttributes().containsKey(CURRENCY_CODE_KEY)
                        && response.getAttributes().get(CURRENCY_CODE_KEY)!=null ){
                    // Google Pay requests use this currency, replacing the brand default for the
                    // rest of the activity's life.
                    CURRENCY_CODE = response.getAttributes().get(CURRENCY_CODE_KEY);
                }

                if(response.getPaymentConfigs() != null){
                    // Picks the first config whose order type name equals orderType.toString().
                    // paymentConfig is not cleared first, so a response with no match keeps the
                    // config from an earlier response.
                    for (PaymentConfig config : response.getPaymentConfigs()){
                        if(config.getOrderType().name().equals(orderType.toString())){
                            paymentConfig = config;
                            break;
                        }
                    }
                }

                // Checked in this order: a NO_PAYMENT first mode pays at once with no method; a
                // top-up success opens the gift-card confirmation; a display total of exactly 0.0
                // pays at once; otherwise the brand gateway picks a processor, and Braintree
                // handles any gateway not listed.
                if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0
                        && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT)
                {
                    makeOrderPayment();
                }  else if(isFromGiftCardTopUpSuccess) {
                    showGiftCardPaymentConfirmationAlert();
                }else if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0.0) {
                    makeOrderPayment();
                } else {
                    // Brand gateways are compared by enum ordinal. Each processor stores its
                    // gateway keys before opening a screen or the chooser.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                        processHeartLandAuthentication(response);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                        processMonerisAuthentication(response);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.VANTIV.ordinal()) {
                        processVantivAuthentication(response);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                        procesSspreedlyAuthentication(response);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                        processSquareAuthentication(response);
                    } else {
                        processBrainTreeAuthentication(response);
                    }
                }
            } else {
                // A null response shows GENERIC_ERROR while no error flag is set, so its retry
                // restarts at validation.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onInitPaymentServiceError(IncentivioException e) {
            Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + e);
            // Setting the flag makes the retry button call validateEmailAndPhoneNumber, which
            // sends init payment again.
            isInitPaymentError = true;
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    };

    /**
     * Make Payment Callback
     */
    private MakePaymentListener makePaymentListener = new MakePaymentListener() {

        @Override
        public void onMakePaymentServiceSuccess(MakePaymentResponse response) {
            Log.d(TAG, "Received Make Payment response:" + response);
            // Cleared first, so a retry after this response does not repeat the payment.
            isMakePaymentError = false;
            stopProgressDialog();

            if (response != null) {
                if (response.getOrderStatus() == OrderStatus.ORDER_SUCCESS
                        || response.getOrderStatus() == OrderStatus.PAYMENT_SUCCESS) {
                    // ORDER_SUCCESS and PAYMENT_SUCCESS both count as paid. The fulfill time and
                    // order number are stored for the caller before the activity finishes.
                    isPaymentSuccessful = true;
                    OrderManager.getOrderManagerInstance().setOrderFulfillTime(response.getOrderFulfillTime());
                    OrderManager.getOrderManagerInstance().setOrderNumber(response.getOrderNumber());
                    // finish() does not stop this method, so the analytics log below still runs
                    // after the result is set.
                    sendSuccessResponse();
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {

                        // Evaluating payment screen parameters
                        String orderType;
                        // The analytics label counts every non-delivery order as "Pickup".
                        if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY)
                            orderType = "Delivery";
                        else
                            orderType = "Pickup";
                        // The discount stays 0 when OrderManager has no order total.
                        double discountApplied = 0;
                        OrderTotal orderTotal = OrderManager.getOrderManagerInstance().getOrderTotal();
                        if (orderTotal != null) {
                            discountApplied = orderTotal.getDisplayTotalDiscountApplied();
                        }

                        FacebookEventManager.getInstance().logPurchase(OrderPaymentActivity.this, OrderManager.getOrderManagerInstance().getTotalItemCount(),
                                discountApplied, OrderManager.getOrderManagerInstance().getDisplayTotalAmount(), orderType, "USD");
                    }

                } else {
                    //Perform Order status based action...
                    if(SDKContext.getContextInstance().isMultiLanguageSupport()){
                        ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(OrderPaymentActivity.this);
                        try {
                            QueryBuilder<ErrorMessages, Long> queryBuilder = errorMessageDb.getErrorMessagesDao().queryBuilder();
                            queryBuilder.where().eq("errorScenario", response.getOrderStatus().name())
                                    .and().eq("languageCode",SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                            if(queryBuilder.query() != null){
                                List<ErrorMessages> list = queryBuilder.query();
                                if(list.size() > 0 && list.get(0).getMessage() != null && !list.get(0).getMessage().equals("")){
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,list.get(0).getMessage());
                                }else{
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,response.getOrderStatus().getValue());
                                }
                            }
                        } catch (SQLException e) {
                            // A database failure falls back to the status value, so the user still
                            // sees a message.
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, response.getOrderStatus().getValue());
                        }
                    }else{
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, response.getOrderStatus().getValue());
                    }
                }
            } else {
                // A null response still shows a dialog. No error flag is set here, so a retry
                // restarts at validation.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onMakePaymentServiceError(IncentivioException e) {
            Log.d(TAG, "[onMakePaymentServiceError]Exception Occurred:" + e);
            // Setting the flag makes the retry button resend the payment through
            // remakeOrderPayment, or directly for NO_PAYMENT configs.
            isMakePaymentError = true;
            stopProgressDialog();

            // Checked in order: order preparation, credit balance, order min/max, a usable server
            // description, then a generic error. The first two use
            // orderPrepErrorAlertDialogListener, whose OK button moves the user elsewhere instead
            // of just closing.
            if (CommonUtils.isOrderPreparationError(e)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OrderPaymentActivity.this));
            } else if (CommonUtils.isCreditBalanceError(e)) {
                // This flag tells orderPrepErrorAlertDialogListener to restart payment setup
                // instead of sending the user to change the pickup time.
                isCreditBalanceError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OrderPaymentActivity.this));
            }else if (CommonUtils.isOrderMinMaxError(e)) {
                String errorMessage = null;
                // The limit message comes from the selected store's delivery or pickup limits,
                // chosen by this activity's orderType.
                if (orderType.equals(OrderType.ORDER_TYPE_DELIVERY)) {
                    errorMessage = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance().getSelectedStore().getDeliveryOrderValueLimits().getDisplayMessage(),
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                } else {
                    errorMessage = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance().getSelectedStore().getPickupOrderValueLimits().getDisplayMessage(),
                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                }
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            }else if(e != null && e.getErrorMessage() != null && !e.getErrorMessage().equals("") &&
                    e.getErrorDescription(OrderPaymentActivity.this) != null && !e.getErrorDescription(OrderPaymentActivity.this).equals("") && !e.getErrorDescription(OrderPaymentActivity.this).equals("ERROR")){
                // Status code 1003 is shown as the generic error even when a description is
                // present.
                if(e.getStatusCode() ==  1003){
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }else{
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OrderPaymentActivity.this));
                }
            }else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

            // Log the payment failure with order type and total
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                String orderType;
                if (OrderManager.getOrderManagerInstance().getOrderType() == OrderType.ORDER_TYPE_DELIVERY)
                    orderType = "Delivery";
                else
                    orderType = "Pickup";

                FacebookEventManager.getInstance().logOrderPaymentFailure(OrderPaymentActivity.this, orderType,
                        OrderManager.getOrderManagerInstance().getOrderID(), "USD", OrderManager.getOrderManagerInstance().getDisplayTotalAmount());
            }
        }
    };

    /**
     * Dialog button events
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // This listener serves every dialog in the activity except the order-prep dialogs and the
        // gift-card confirmation, so it switches on the dialog type first and then on the button.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                               CustomAlertDialog.CustomAlertDialogType dialogType) {
            switch (dialogType) {
                case GENERIC_ERROR:
                    switch (event) {
                        // Dismissing a generic error always leaves the screen with
                        // RESULT_CANCELED.
                        case DISMISS:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            //Process the Dismiss button event
                            onBackPressed();
                            break;

                        case RETRY:
                            Log.d(TAG, "Custom Alert Dialog retry clicked.");
                            // For example, when init succeeded but make-payment failed,
                            // isInitPaymentError is false and isMakePaymentError is true, so the
                            // payment is retried. An earlier flag still set would take priority.
                            if (isInitPaymentError) {
                                //Call the web service again
                                validateEmailAndPhoneNumber();
                            } else if (isUpdateOrderError) {
                                updateOrder();
                            } else if (isMakePaymentError) {

                                // NO_PAYMENT orders need no method, so they are resent directly.
                                // Other orders go through remakeOrderPayment, which reuses the
                                // earlier method choice or shows the chooser again.
                                if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0
                                        && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT)
                                    makeOrderPayment();
                                else
                                    remakeOrderPayment();

                            } else {
                                // With no flag set, for example after a missing gateway key, the
                                // flow restarts at validation and runs init payment again.
                                validateEmailAndPhoneNumber();
                            }
                            break;
                        default:
                            break;
                    }

                    break;

                case CHOOSE_PAYMENT_METHOD:

                    switch (event) {
                        // Routes to the brand gateway's card screen. VANTIV is the fallback for
                        // any gateway not listed.
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            // The analytics label is logged after the screen is started, whatever
                            // the route did.
                            sendPaymentLogsToFacebookAnalytics("Card Payment");
                            break;
                        case GOOGLE_PAY:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                // The Braintree brand tokenizes Google Pay through
                                // braintreeFragment. Every other gateway uses the native payments
                                // client.
                                sendPaymentRequestAndroidPayBraintree();
                            } else {
                                sendPaymentRequestAndroidPayNative();
                            }
                            sendPaymentLogsToFacebookAnalytics("Google Pay");
                            break;
                        case PAY_IN_STORE:
                            // The flag makes initializeMakePaymentOrderRequest send NO_PAYMENT,
                            // unless the first payment mode already decided the type.
                            isPayLaterSelected=true;
                            makeOrderPayment();
                            sendPaymentLogsToFacebookAnalytics("Pay Later");
                            break;
                        case MY_CARD:
                            // The confirmation dialog pays with the default gift card's instrument
                            // id when OK is pressed.
                            showGiftCardPaymentConfirmationAlert();
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            break;
                            case OTHER_CARD:

                            // Must be set before routing. It makes openBrainTreeActivity skip the
                            // drop-in screen and makes the request type GIFT_CARD.
                            isOtherCarsSelected = true;

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            break;
                        case CANCEL:
                            onBackPressed();
                            break;

                        default:
                            break;

                    }

                    break;

                // The same routing as CHOOSE_PAYMENT_METHOD without the GOOGLE_PAY button. The
                // pay-later analytics label here is "Pay later".
                case CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY:

                    switch (event) {
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            sendPaymentLogsToFacebookAnalytics("Card Payment");
                            break;
                        case PAY_IN_STORE:
                            isPayLaterSelected=true;
                            makeOrderPayment();
                            sendPaymentLogsToFacebookAnalytics("Pay later");
                            break;
                        case MY_CARD:
                            showGiftCardPaymentConfirmationAlert();
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            break;
                        case OTHER_CARD:

                            isOtherCarsSelected = true;

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            break;
                        case CANCEL:
                            onBackPressed();
                            break;

                        default:
                            break;

                    }
                    break;

                case CUSTOM_ERROR:

                    switch (event) {
                        // Custom errors have only an OK button, and it leaves the screen. This
                        // includes the invalid email and phone dialogs from validation.
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            //Process the Dismiss button event
                            onBackPressed();
                            break;

                        default:
                            break;
                    }

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Order Prep Dialog button events
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // Used only for order-preparation and credit-balance errors. Their OK button either
        // restarts setup or sends the user to pick a new time.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                               CustomAlertDialog.CustomAlertDialogType dialogType) {
            switch (dialogType) {
                case CUSTOM_ERROR:

                    switch (event) {
                        case OK:

                            // The flag is cleared before the restart so a later order-prep error
                            // takes the time-change path.
                            if (isCreditBalanceError) {
                                isCreditBalanceError = false;
                                initPaymentConfigs();
                            } else {
                                Log.d(TAG, "Custom Alert Dialog dismissed.");

                                PresetOrderConfig presetOrderConfig = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
                                // Easy orders with a FIXED or TODAY date mode and a FIXED time
                                // mode return to EasyCodeActivity. FLAG_ACTIVITY_CLEAR_TOP removes
                                // the screens above it from the task.
                                if (OrderManager.getOrderManagerInstance().isEasyOrder() && presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY")) && EasyCodeActivity.TimeSelection.FIXED.toString().equals(presetOrderConfig.getTimeSelectionMode())) {
                                    Intent intent = new Intent(OrderPaymentActivity.this, EasyCodeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    //Process the Dismiss button event
                                    Intent i = new Intent(OrderPaymentActivity.this, OrdersTabActivity.class);
                                    // Tells the orders tab that this is a prep-time error and that
                                    // the pickup time should be changed for the selected store.
                                    i.putExtra("intent_extra_order_prep_error", true);
                                    i.putExtra("intent_extra_change_pickup_time", true);
                                    i.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                                    startActivity(i);
                                    finish();
                                }
                            }
                            break;

                        default:
                            break;
                    }

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Starts the activity with the screen-up transition
     */
    @Override
    public void startActivity(Intent intent) {
        // Each start made through this override also plays the screen-up transition.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Starts the activity for a result with the screen-up transition
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Used by every startActivityForResult call in this class that goes through the activity's
        // own method, so those screens also slide up.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Finishes with the screen-back transition
     */
    @Override
    public void finish() {
        // Used by every exit path here, so the result and the back transition always come
        // together.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Reports RESULT_OK with the authentication and payment flags and closes the screen. Called
     * only after a successful make-payment response.
     */
    private void sendSuccessResponse(){
        //Passing authentication status back for performing further operations
        Intent data = new Intent();
        data.putExtra("extra_order_authentication_status", isAuthenticated);
        // Pass payment status to parent activity
        data.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * Show Progress Dialog
     */
    private void showProgressDialog() {
        // Created lazily and not cancelable, so the user cannot dismiss it during a request.
        // stopProgressDialog clears the field, and the next show builds a new dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        //Progress dialog will be shown only when it is not already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Stop Progress Dialog
     */
    private void stopProgressDialog() {
        // While the activity is finishing nothing is dismissed, and the field keeps the old
        // dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Validates email and phone number if valid initiate payment
     */
    private void validateEmailAndPhoneNumber() {
        // A null email or phone skips that check, and a null customer skips validation completely.
        // For example, a customer with a valid email and a null phone goes straight to init
        // payment. Either invalid value stops the flow with a CUSTOM_ERROR whose OK leaves the
        // screen.
        if (OrderManager.getOrderManagerInstance().getCustomer() != null) {

            if (OrderManager.getOrderManagerInstance().getCustomer().getEmail() != null) {

                if (!Validator.isValidEmail(OrderManager
                        .getOrderManagerInstance().getCustomer()
                        .getEmail())) {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.email_invalid_error), false);
                }else{
                    if(OrderManager.getOrderManagerInstance().getCustomer().getPhone() != null){
                        if(!Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())){
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                        }else{
                            initializePaymentProcess();
                        }
                    }else{
                        initializePaymentProcess();
                    }
                }
            }else {
                if(OrderManager.getOrderManagerInstance().getCustomer().getPhone() != null){
                    if (!Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())) {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                    }else{
                        initializePaymentProcess();
                    }
                }else{
                    initializePaymentProcess();
                }
            }
        } else {
            initializePaymentProcess();
        }
    }

    /**
     * Initiate the payment workflow
     */
    private void initializePaymentProcess() {

        // Sends init payment when connected and bound. Otherwise it binds PaymentService, and the
        // connection calls validateEmailAndPhoneNumber, which comes back here.
        if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
                Order orderRequest = initializeUpdateOrderRequest();
                OrderManager orderManager = OrderManager.getOrderManagerInstance();

                try {
                    HashMap<String, String> clientParams = new HashMap<String, String>();
                    clientParams.put("CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                    // USER_ID is sent only with a session. The customer must then be present,
                    // since getCustomerId() is called on it.
                    if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()!=null){
                        clientParams.put("USER_ID", orderManager.getCustomer().getCustomerId());
                    }

                    InitPaymentRequest paymentRequest = new InitPaymentRequest(clientParams, orderManager.getMerchantId(),
                            orderManager.getSelectedStore().getStoreId(), orderManager.getOrderID());
                    // The zip comes from an earlier card-screen result. The first init request has
                    // none.
                    if(postalCode!=null) {
                        paymentRequest.setBillingZipCode(postalCode);
                    }
                    paymentService.initPaymentOrder(paymentRequest);
                    // The dialog is shown after the request call returns. initPaymentListener
                    // dismisses it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isInitPaymentError = true;
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // Binding is asynchronous, so this call only schedules the bind and the connection
                // continues the flow.
                this.bindService(new Intent(OrderPaymentActivity.this,
                        PaymentService.class), paymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isInitPaymentError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Process for HeartLand authentication
     *
     * @param response
     */
    private void processHeartLandAuthentication(InitPaymentResponse response) {
        // An empty or missing attribute map counts as a failed init. Otherwise the public key is
        // stored so that chooser buttons can open the card screen later.
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            heartLandPublicKey = response.getAttributes().get(KEY_HEARTLAND_PUBLIC_KEY);

            try {
                isAndroidPayEnable = Boolean.parseBoolean(response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isAndroidPayEnable) {
                Log.d(TAG, "TODO Heartland google pay integration");
            } else {
                // Top-up mode opens card entry directly. Otherwise the chooser is shown only when
                // pay-in-store is allowed or the app config has an active gift card. For example,
                // a PAYMENT_OPTIONAL first mode shows the chooser with the in-store option.
                if(isFromGiftCard){
                    openHeatLandActivity(heartLandPublicKey);
                }else{
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openHeatLandActivity(heartLandPublicKey);
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Process for Moneris authentication
     *
     * @param response
     */
    private void processMonerisAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            // Both values are stored for openMonerisActivity, which checks only the public key.
            monerisPublicKey = response.getAttributes().get(KEY_MORERIS_PUBLIC_KEY);
            monerisUrl = response.getAttributes().get(KEY_MORERIS_URL);

            try {
                isAndroidPayEnable = Boolean.parseBoolean(response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
                e.printStackTrace();
            }

            //3D secure info
            try {

                // A null strategy with risk enabled throws, and the catch below leaves 3-D Secure
                // off. Once enabled, the flags are not reset by later responses.
                boolean secureValue = Boolean.parseBoolean(response.getAttributes().get(KEY_RISK_ENABLED));
                String secureStrategy = response.getAttributes().get(KEY_RISK_STRATEGY);

                if (secureValue && secureStrategy.equalsIgnoreCase("3DS")) {
                    is3DSecureEnable = true;
                    is3DSecureUrl = response.getAttributes().get("RISK_URL");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With Google Pay enabled, the readiness check shows the chooser with the Google Pay
            // option. The API client is built once first.
            if (isAndroidPayEnable) {
                if (mGoogleApiClient == null)
                    createGoogleApiClient();
                isReadyToPayGooglePayNative();
            } else {
                if(isFromGiftCard){
                    // This follows the same choice between direct card entry and the chooser as
                    // the other gateways.
                    openMonerisActivity();
                }else{
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openMonerisActivity();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Process for Braintree authentication
     *
     * @param response
     */
    private void processBrainTreeAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            // The token is stored for later use. Nothing here checks it, because
            // openBrainTreeActivity rejects an empty token when it runs.
            brainTreeClientToken = response.getAttributes().get(KEY_BRAIN_TREE_CLIENT_TOKEN);

            try {
                isAndroidPayEnable = Boolean.parseBoolean(response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isAndroidPayEnable) {
                // Unlike MONERIS, this path builds no GoogleApiClient. The readiness check only
                // needs the payments client.
                isReadyToPayGooglePayNative();
            } else {
                if(isFromGiftCard){
                    openBrainTreeActivity();
                }else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openBrainTreeActivity();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }


    private void processVantivAuthentication(InitPaymentResponse response) {
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0) {
            // The connector type is cleared first, so a response without an omni connector cannot
            // keep the value from an earlier response.
            vantivTransactionId = response.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
            vantivConnectorType = null;
            if (response.getAttributes().containsKey(PAYMENT_CONNECTOR_KEY) && response.getAttributes().get(PAYMENT_CONNECTOR_KEY) != null &&
            response.getAttributes().get(PAYMENT_CONNECTOR_KEY).equalsIgnoreCase(PAYMENT_CONNECTOR_VANTIV_OMNI_KEY)) {
                vantivConnectorType = response.getAttributes().get(PAYMENT_CONNECTOR_KEY);
            }

            try {
                isAndroidPayEnable = Boolean.parseBoolean(response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isAndroidPayEnable) {
                Log.d(TAG, "TODO Vantiv google pay integration");
            } else {
                if(isFromGiftCard){
                    openVantivActivity(vantivTransactionId, vantivConnectorType);
                }else {
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openVantivActivity(vantivTransactionId, vantivConnectorType);
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    }

    /**
     * Process for Spredly authentication
     *
     * @param response
     */
    private void procesSspreedlyAuthentication(InitPaymentResponse response) {
        // The hosted page attribute is required here, not only a non-empty map. Without it the
        // user gets a generic error before any screen opens.
        if (response != null && response.getAttributes() != null && response.getAttributes().size() > 0
                && response.getAttributes().containsKey(KEY_SPREEDLY_HTML_CONTENT) && response.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT) != null) {
            spreedlyHtmlContent = response.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT);

            try {
                isAndroidPayEnable = Boolean.parseBoolean(response.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAndroidPayEnable) {
                if (mGoogleApiClient == null) {
                    createGoogleApiClient();
                }
                // Native Google Pay needs the gateway merchant id. An empty one shows a generic
                // error instead of the chooser.
                googlePayMerchantId = response.getAttributes().get(KEY_GOOGLE_PAY_MERCHANT_ID);
                if (googlePayMerchantId == null || googlePayMerchantId.isEmpty())
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                else
                    isReadyToPayGooglePayNative();
            } else {
                if(isFromGiftCard){
                    openSpreedlyActivity(spreedlyHtmlContent);
                }else{
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openSpreedlyActivity(spreedlyHtmlContent);
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Process for Square authentication
     *
     * @param response
     */
    private void processSquareAuthentication(InitPaymentResponse response) {
            // This method does not parse the Google Pay attribute. It uses isAndroidPayEnable as
            // earlier processing left it, which is false until a response sets it.
            if (isAndroidPayEnable) {
                if (mGoogleApiClient == null) {
                    createGoogleApiClient();
                }
                // The merchant id is read from the attributes without a null check on the map, and
                // an empty id ends in a generic error.
                googlePayMerchantId = response.getAttributes().get(KEY_GOOGLE_PAY_MERCHANT_ID);
                if (googlePayMerchantId == null || googlePayMerchantId.isEmpty())
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                else
                    isReadyToPayGooglePayNative();
            } else {
                if(isFromGiftCard){
                    openSquareActivity();
                }else{
                    boolean isInStorePayEnabled = isInStorePayEnabled();
                    AppConfigResponse config = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (!isInStorePayEnabled && (config == null || config.getGiftCard() == null || !config.getGiftCard().isIsActive())) {
                        openSquareActivity();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, null, false, false, isInStorePayEnabled,isFromGiftCard);

                    }
                }
            }
    }

    /**
     * The environment comes from the brand. enableAutoManage ties connecting and disconnecting to
     * this activity's lifecycle, and connection failures go to onConnectionFailed.
     */
    private void createGoogleApiClient(){
        GooglePay envi
                = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(envi.getEnvironment())
                        .build())
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .build();
    }
    /**
     * Gives the ready status for Google Pay for native
     */
    private void isReadyToPayGooglePayNative() {
        // Every path shows the CHOOSE_PAYMENT_METHOD dialog. Only the readiness argument changes:
        // the task result on success, false for a null task, an ApiException or a null request
        // JSON.
        GooglePay envi
                = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        // Initialize a Pay IsReadyToPayRequest client.
        if (mPaymentsClientGooglePayNative == null)

            mPaymentsClientGooglePayNative = Wallet.getPaymentsClient(this,
                    new Wallet.WalletOptions.Builder()
                            .setEnvironment(envi.getEnvironment())
                            .build());
        JSONObject initGooglePayWallet = PaymentsUtil.getIsReadyToPayRequest();

        if (initGooglePayWallet != null) {

            IsReadyToPayRequest isReadyToPayRequest =
                    IsReadyToPayRequest.fromJson(initGooglePayWallet.toString());

            // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
            // OnCompleteListener to be triggered when the result of the call is known.
            Task<Boolean> task = mPaymentsClientGooglePayNative.isReadyToPay(isReadyToPayRequest);
            task.addOnCompleteListener
                    (new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                if (task != null) {
                                    // getResult(ApiException.class) rethrows an API failure as the
                                    // checked exception, which the catch below turns into a false
                                    // readiness.
                                    Boolean result = task.getResult(ApiException.class);
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null,false,result,isInStorePayEnabled(),isFromGiftCard);
                                } else {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null,false,false,isInStorePayEnabled(),isFromGiftCard);

                                }
                            } catch (ApiException exception) {
                                // Error using Pay API
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null,false,false,isInStorePayEnabled(),isFromGiftCard);
                            }
                        }
                    });

        } else
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CHOOSE_PAYMENT_METHOD, null,false,false,isInStorePayEnabled(),isFromGiftCard);

    }

    /**
     * Top-up mode never offers pay-in-store. Otherwise it is offered only when the first payment
     * mode of the matched config is PAYMENT_OPTIONAL.
     */
    private boolean isInStorePayEnabled() {
        boolean isEnable=false;
        if(isFromGiftCard){
            return isEnable;
        }
        if(paymentConfig!=null && paymentConfig.getPaymentModes().get(0)!=null
                && paymentConfig.getPaymentModes().get(0)== PaymentMode.PAYMENT_OPTIONAL){
            isEnable=true;
        }
        return isEnable;
    }

    /**
     * Starts the native Google Pay payment request.
     */
    private void sendPaymentRequestAndroidPayNative() {

        isAndroidPaySelected = true;
        isBrainTreePaySelected = false;
        // The amount text comes from double concatenation, so 12.5 becomes "12.5" and 10 becomes
        // "10.0".
        String cost = OrderManager.getOrderManagerInstance().getDisplayTotalAmount() + "";

        GooglePay envi
                = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();

        // The merchant id is written into the brand's environment object just before the request
        // JSON is built from it.
        envi.setGatewayMerchantId(googlePayMerchantId);

        String paymentDataRequest = PaymentsUtil.getPaymentDataRequest(envi, cost, "US", CURRENCY_CODE);

        // A null request string or parsed request does nothing, and the chooser that triggered it
        // is already gone.
        if (paymentDataRequest != null) {
            PaymentDataRequest request =
                    PaymentDataRequest.fromJson(paymentDataRequest);
            if (request != null) {
                AutoResolveHelper.resolveTask(
                        mPaymentsClientGooglePayNative.loadPaymentData(request), this, LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE);
            }
        }
    }

    /**
     * Starts the Google Pay payment request tokenized through Braintree.
     */
    private void sendPaymentRequestAndroidPayBraintree() {
        try {
            isAndroidPaySelected = true;
            isBrainTreePaySelected = false;

            // The fragment is attached to this activity with the client token from init. The nonce
            // listener must be added before tokenization so the result is delivered.
            braintreeFragment = BraintreeFragment.newInstance(this, this.brainTreeClientToken);
            braintreeFragment.addListener(paymentMethodNonceCreatedListener);
            GooglePayment.getTokenizationParameters(braintreeFragment, new TokenizationParametersListener() {
                @Override
                public void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> allowedCardNetworks) {
                    // set the parameters from getTokenizationParameters
                    String cost = OrderManager.getOrderManagerInstance().getTotalAmount() + "";

                    TransactionInfo transaction = TransactionInfo.newBuilder()
                            .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                            .setTotalPrice(cost)
                            .setCurrencyCode(CURRENCY_CODE)
                            .build();

                    PaymentDataRequest.Builder request =
                            PaymentDataRequest.newBuilder()
                                    .setTransactionInfo(transaction)
                                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                                    .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                                    .setCardRequirements(
                                            CardRequirements.newBuilder()
                                                    .addAllowedCardNetworks(allowedCardNetworks).build());

                    request.setPaymentMethodTokenizationParameters(parameters);

                    // Reuses the client created by isReadyToPayGooglePayNative. The sheet result
                    // returns under the Braintree Google Pay request code.
                    AutoResolveHelper.resolveTask(
                            mPaymentsClientGooglePayNative.loadPaymentData(request.build()), OrderPaymentActivity.this,
                            LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE);
                }
            });
        } catch (Exception e) {
            // Any exception is only printed, and the user sees no dialog.
            e.printStackTrace();
        }
    }


    /**
     * A braintree listener that receives the Google Pay card nonce and makes the payment.
     */

    private PaymentMethodNonceCreatedListener paymentMethodNonceCreatedListener = new PaymentMethodNonceCreatedListener() {
        @Override
        public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
            // Only Google Pay card nonces are paid here. Any other nonce type is ignored.
            if (paymentMethodNonce instanceof GooglePaymentCardNonce) {
                GooglePaymentCardNonce cardNonce = ((GooglePaymentCardNonce) paymentMethodNonce);
                paymentNonce = cardNonce.getNonce();

                makeOrderPayment();
            }
        }
    };

    /**
     * Intializes the Call to retrieve the gift card (Default card) from the wallet
     */
    private void getGiftCard() {
        // Offline, or when getMyGiftCard throws, this only logs and no later step runs. The lookup
        // result continues through onGiftCardSuccess or onGiftCardError.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (null != giftCardService) {

                try {
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(null);
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG,e.getErrorMessage());
                }
            } else {
                bindService(new Intent(this, GiftCardService.class),
                        giftCardConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            Log.e(TAG,"No internet");
        }
    }

    /**
     * Service connection - Used for performing Gift Card View requests
     */
    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // After the bind, getGiftCard runs again and now sends the request through the bound
            // service.
            giftCardService = ((LocalBinder<GiftCardService>) service).getService();

            if (null != giftCardService) {

                giftCardService.setGiftCardListener(OrderPaymentActivity.this);
                getGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            giftCardService = null;
        }
    };

    /**
     * Service result listener - used when performing Gift card View Service request
     */
    @Override
    public void onGiftCardSuccess(GiftCardResponse response) {
        // The card is cached only when it has an identifier. Success and error both mark the user
        // authenticated and continue to validation.
        if(response != null && response.getCardIdentifier() != null){
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(response);
        }
        isAuthenticated=true;
        validateEmailAndPhoneNumber();
    }

    @Override
    public void onGiftCardError(IncentivioException e) {
        isAuthenticated=true;
        validateEmailAndPhoneNumber();
    }

    /**
     * Information dialog to confirm the gift card payment
     */
    private void showGiftCardPaymentConfirmationAlert() {
            // OK pays with the default card's instrument id. OTHER_PAYMENT_OPTIONS restarts setup,
            // which skips the lookup because the card is cached. TOP_UP_GIFT_CARD returns result
            // code 1 with the launch intent. Any other button cancels.
            CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                                       CustomAlertDialog.CustomAlertDialogType dialogType) {
                    if (event == CustomAlertDialog.ButtonEvent.OK) {
                        isGiftCardSelected=true;
                        makeOrderPayment(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());
                    }else if(event == CustomAlertDialog.ButtonEvent.OTHER_PAYMENT_OPTIONS) {
                        initPaymentConfigs();
                    }else if(event == CustomAlertDialog.ButtonEvent.TOP_UP_GIFT_CARD){
                        Intent intent = getIntent();
                        setResult(1, intent);
                        finish();
                    }else {
                        onBackPressed();
                    }
                }
            }, CustomAlertDialog.CustomAlertDialogType.GIFT_CARD_PAY, null, false);
    }

    /**
     * Returns the gift card purchase request to the Gift Card Top up screen
     */
    private void navigateToGiftCardView(String nonce){
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        request.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        request.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        // The display total is multiplied by 1000 and truncated, so 12.5 becomes "12500".
        // Truncation can drop a unit when the product is just below a whole number.
        int amount = (int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000);
        request.setAmount(String.valueOf(amount));
        // GOOGLE_PAY is chosen only for a MONERIS or SPREEDLY brand when Google Pay was both
        // enabled and chosen. Every other case is CARD_NOT_PRESENT.
        if (isAndroidPayEnable && isAndroidPaySelected &&
                (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS
                        || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)){
            request.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            request.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }

        request.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        request.setPaymentToken(nonce);
        request.setSourceType("MOBILE");
        // The launch intent is reused as the result, so the caller's own extras come back with the
        // request.
        Intent intent=getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ,request);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Returns the gift card purchase request to the Gift Card Top up screen
     * for other payment methods (Moneris, Vantiv, Heartland)
     */
    private void navigateToGiftCardView(String paymentToken, String cardType, int expirationYear, int expirationMonth, boolean isOneTimeTransaction, String paymentMethodType, String zipCode, String riskTransactionId) {
        // Adds the card fields to the single-token version. Unlike the payment overload, it sets
        // the expiration even when it is -1.
        GiftCardPurchaseRequest request = new GiftCardPurchaseRequest();
        request.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        request.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        int amount = (int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000);
        request.setAmount(String.valueOf(amount));
        request.setExpirationYear(expirationYear);
        request.setExpirationMonth(expirationMonth);
        if (isAndroidPayEnable && isAndroidPaySelected &&
                (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS
                || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)) {
            request.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            request.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }
        request.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        request.setPaymentToken(paymentToken);
        request.setCardType(cardType);
        request.setSourceType("MOBILE");
        request.setPaymentMethodType(paymentMethodType);
        request.setZipCode(zipCode);
        request.setOneTimeTransaction(isOneTimeTransaction);
        // The risk id travels as the single RISK_TX_ID attribute, and only when it is non-empty.
        if(riskTransactionId!=null && !riskTransactionId.isEmpty()){
            Map<String,String> map = new HashMap<>();
            map.put("RISK_TX_ID", riskTransactionId);
            request.setAdditionalAttributes(map);
        }
        Intent intent=getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ,request);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Make Payment process with a single payment token (gift card, Google Pay)
     */
    private void makeOrderPayment(String nonce) {
        // Top-up mode returns the token to the caller. Otherwise the token set here replaces the
        // paymentNonce value that the request builder put in the request.
        if(isFromGiftCard){
            navigateToGiftCardView(nonce);
        } else {
            if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
                if (paymentService != null) {
                    showProgressDialog();
                    paymentService.setMakePaymentListener(makePaymentListener);
                    final MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(nonce);
                    // With a handle, the payment is sent from the captcha callback. The progress
                    // dialog is already showing and the request is already built.
                    if (recaptchaHandle != null) {
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, new CaptchaListener.onCaptchaTokenListener() {
                            @Override
                            public void onCaptchaToken(String captchaToken) {
                                try {
                                    paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(),
                                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), captchaToken);
                                } catch (IncentivioException e) {
                                    // A synchronous failure dismisses the dialog and sets the
                                    // flag, but shows no dialog, so no retry is offered.
                                    stopProgressDialog();
                                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                    isMakePaymentError = true;
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(),
                                    IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The pending payment is not kept. Once bound, the connection restarts at
                    // validation and init payment.
                    this.bindService(new Intent(OrderPaymentActivity.this,
                            PaymentService.class), paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Make order payment for parameters from Other payment options (Moneris, Vantiv.. etc)
     */
    private void makeOrderPayment(String paymentToken, String cardType, int expirationYear, int expirationMonth, boolean isOneTimeTransaction, String paymentMethodType, String zipCode, String riskTransactionId) {
        // The same flow as the single-token version, with optional card details added only when
        // present.
        if (isFromGiftCard){
            navigateToGiftCardView(paymentToken, cardType, expirationYear, expirationMonth, isOneTimeTransaction, paymentMethodType, zipCode, riskTransactionId);
        } else {
            if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
                if (paymentService != null) {
                    showProgressDialog();
                    paymentService.setMakePaymentListener(makePaymentListener);
                    final MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(paymentToken);
                    // Null values and the -1 expiration default are skipped, so the request keeps
                    // whatever the builder set for those fields.
                    if (cardType != null)
                        request.setCardType(cardType);
                    if (expirationYear > -1) {
                        request.setExpirationYear(expirationYear);
                    }
                    if (expirationMonth > -1) {
                        request.setExpirationMonth(expirationMonth);
                    }
                    if (paymentMethodType != null) {
                        request.setPaymentMethodType(paymentMethodType);
                    }
                    if (zipCode != null) {
                        request.setZipCode(zipCode);
                    }
                    if(riskTransactionId!=null && !riskTransactionId.isEmpty()){
                        Map<String,String> map = new HashMap<>();
                        map.put("RISK_TX_ID", riskTransactionId);
                        request.setAdditionalAttributes(map);
                    }
                    // The one-time flag is always written here, overriding the isOneTimePayment
                    // handling in the builder.
                    request.setIsOneTimeTransaction(isOneTimeTransaction);
                    if (recaptchaHandle != null) {
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, new CaptchaListener.onCaptchaTokenListener() {
                            @Override
                            public void onCaptchaToken(String captchaToken) {
                                try {
                                    paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(),
                                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), captchaToken);
                                } catch (IncentivioException e) {
                                    stopProgressDialog();
                                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                    isMakePaymentError = true;
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(),
                                    IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                        }
                    }
                } else {
                    this.bindService(new Intent(OrderPaymentActivity.this,
                            PaymentService.class), paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Make Payment process for Braintree, Google pay and pay later option
     */
    private void makeOrderPayment() {
        // The token comes from the paymentNonce field, which the drop-in result or the Braintree
        // nonce listener filled. For NO_PAYMENT, zero totals or pay later it may be null.
        if(isFromGiftCard){
            navigateToGiftCardView(paymentNonce);
        } else {
            if (CommonUtils.isConnectionAvailable(OrderPaymentActivity.this)) {
                if (paymentService != null) {
                    showProgressDialog();
                    paymentService.setMakePaymentListener(makePaymentListener);
                    if (recaptchaHandle != null) {
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, new CaptchaListener.onCaptchaTokenListener() {
                            @Override
                            public void onCaptchaToken(String captchaToken) {
                                try {
                                    // The request is built inside the callback, so the selection
                                    // flags are read and reset when the captcha token arrives, not
                                    // when the user chose.
                                    paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID(),
                                            IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), captchaToken);
                                } catch (IncentivioException e) {
                                    stopProgressDialog();
                                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                    isMakePaymentError = true;
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID(),
                                    IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                        }
                    }
                } else {
                    this.bindService(new Intent(OrderPaymentActivity.this,
                            PaymentService.class), paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Initiate the Make Payment Request
     *
     * @return Instance of {@link MakePaymentRequest}
     */
    private MakePaymentRequest initializeMakePaymentOrderRequest() {
        // The customer from OrderManager must be present, since its names, email and phone are
        // read without a null check. The amount is getTotalAmount and the tip is set separately as
        // gratuity.
        MakePaymentRequest request = new MakePaymentRequest();

        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();

        request.setFirstName(customer.getFirstName());
        request.setLastName(customer.getLastName());

        request.setEmail(customer.getEmail());
        request.setPhone(customer.getPhone());
        request.setAmount(OrderManager.getOrderManagerInstance().getTotalAmount());
        request.setGratuity(OrderManager.getOrderManagerInstance().getTipAmount());
        request.setSourceType("MOBILE");
        // The order note is sent only when the app config shows the note field and a note exists.
        if (AppConfigs.showOrderNote() && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
            request.setOrderNote(OrderManager.getOrderManagerInstance().getOrderNote());
        }
        // Uses this activity's orderType, so top-up mode always takes the pickup branch.
        if (orderType == OrderType.ORDER_TYPE_DELIVERY) {
            request.setDeliveryInstructions(OrderManager.getOrderManagerInstance().getDeliveryInstructions());

            // Only if option is selected for delivery order and if delivery option is
            // available
            if (OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null) {
                request.setOrderOptionInfo(OrderManager.getOrderManagerInstance().getOrderOptionDelivery());
            }
        } else {
            if (OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null) {
                request.setOrderOptionInfo(OrderManager.getOrderManagerInstance().getOrderOptionPickup());
            }
        }

        // The first payment mode from the matched config is copied to the request and takes
        // priority when choosing the type below.
        if (paymentConfig != null && paymentConfig.getPaymentModes() != null
                && paymentConfig.getPaymentModes().size() > 0)
            request.setPaymentMode(paymentConfig.getPaymentModes().get(0));

        // The type is chosen by priority: a NO_PAYMENT mode, then MONERIS or SPREEDLY Google Pay,
        // pay later, a gift-card or other-card choice, and finally a 0.0 total as PAYMENT_SKIPPED
        // or CARD_NOT_PRESENT. For example, pay later on a PAYMENT_OPTIONAL config gives
        // NO_PAYMENT.
        if (request.getPaymentMode() != null && request.getPaymentMode() == PaymentMode.NO_PAYMENT) {
            request.setPaymentType(PaymentType.NO_PAYMENT);
        } else if (isAndroidPaySelected && isAndroidPayEnable && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS
                || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)) {
            request.setPaymentType(PaymentType.GOOGLE_PAY);
        } else if(isPayLaterSelected){
            request.setPaymentType(PaymentType.NO_PAYMENT);
        }
        else if(isGiftCardSelected || isOtherCarsSelected){
            request.setPaymentType(PaymentType.GIFT_CARD);
        }
         else{
            // Only an exact 0.0 display total counts as skipped.
            if(OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0.0){
                request.setPaymentType(PaymentType.PAYMENT_SKIPPED);
            }else {
                 request.setPaymentType(PaymentType.CARD_NOT_PRESENT);
            }
        }

        String cardType=null;
        if(OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null)
            cardType = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardType();
        // The default card's type is sent only for a confirmed gift-card payment, not for the
        // other-card route.
        if(isGiftCardSelected && cardType != null && !cardType.isEmpty()) {
            request.setCardType(cardType);
        }

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
            request.setTableNumber(OrderManager.getOrderManagerInstance().getTableNumber());
        }
        // The overloads that take their own token overwrite this afterwards.
        request.setPaymentToken(paymentNonce);
        if(isOneTimePayment){
            request.setIsOneTimeTransaction(true);
        }
        // Clearing these makes each choice last for one request. For example, after a failed
        // pay-later attempt, the retry finds no selection and remakeOrderPayment shows the chooser
        // again.
        isPayLaterSelected=false;
        isGiftCardSelected=false;
        isOtherCarsSelected=false;
        return request;
    }

    /**
     * Logs Google API connection failures
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Connection failures are only logged. The flow goes on with whatever chooser or screen is
        // already up.
        Log.d(TAG,"onConnectionFailed:true"+result.getErrorMessage());
    }

    /**
     * A handle is requested only when reCAPTCHA is active, has a non-empty key id and is enabled
     * for payment. The handle is stored by the callback, so payments made before it arrives go
     * without a token.
     */
    private void initRecaptcha(){
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
                 && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), handle -> recaptchaHandle = handle);
        }
    }
}
