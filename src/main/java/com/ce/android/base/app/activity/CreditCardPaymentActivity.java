/*
 * Lets the user pick a saved card, or a wallet or gift card when EXTRA_IS_OTHER_GIFT_CARD is set,
 * and hands the chosen card's token, type and expiry back to the caller through setResult before
 * finishing. The card list comes from CardListService, is filtered by card kind, and its default
 * card fills the header that Pay now acts on. Adding a card branches on the payment method: Vantiv
 * opens a hosted page, Spreedly and other methods open their own add-card screens, and Square uses
 * its card entry SDK and may save the card through AddCardService. When secure status is enabled,
 * the chosen or new card first goes through a secure-status web view, and that screen's
 * riskTransactionId is added to the result. Each service is bound on first use, and its connection
 * callback sets the listener and repeats the request that triggered the bind.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import sqip.Card;
import sqip.CardDetails;
import sqip.CardEntry;

/**
 * Implements CreditCardsListAdapter.CreditCardActionsListener so that the adapter's row actions
 * come back into editCreditCard and viewCard.
 */
public class CreditCardPaymentActivity extends Activity implements CreditCardsListAdapter.CreditCardActionsListener {

	private static final String        TAG                                   = CreditCardPaymentActivity.class.getSimpleName();
	private ListView                   lvCardsList;
	private Button                     btnPayNow;
	/**
	 * Formats the order total with two decimals for the secure-status request, e.g. 12.5 becomes
	 * "12.50" and 3 becomes "3.00".
	 */
	private NumberFormat               formatter                             = new DecimalFormat( "#0.00" );
	/**
	 * Holds a PaymentMethod enum name, compared without regard to case; when it is null, the Done
	 * button and the price are hidden in onCreate.
	 */
	private String                     paymentMethod                         = null;
	private ProgressDialog             progressDialog;
	public static final String         EXTRA_PAYMENT_AMOUNT                  = "extra_amount";
	public static final String         EXTRA_KEY_CARD_TO_VIEW                = "extra_card_to_view";
	public static final String EXTRA_PAYMENT_KEY    = "extra_payment_key";
	public static final String EXTRA_PAYMENT_URL    = "extra_payment_url";
	public static final String EXTRA_PAYMENT_LOCATION_ID    = "extra_location_id";
	public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";
	public static final String EXTRA_PAYMENT_METHOD_VATIV_TYPE = "extra_payment_vantiv_type";
	/**
	 * Keys and value looked up in the init-payment response attributes: the hosted page URL, the
	 * connector name, and the connector value that sends the user to card type selection first.
	 */
	private static final String KEY_VANTIV_TRANSACTION_URL  = "HostedpaymentUrl";
	private static final String PAYMENT_CONNECTOR = "PaymentConnector";
	private static final String PAYMENT_CONNECTOR_VANTIV = "vantiv-omni";
	/**
	 * Request codes used by onActivityResult to tell results apart; each must stay distinct from
	 * the others.
	 */
	private final static int REQUEST_CODE__CARD_LIST                      = 1242;
	private final static int REQUEST_CODE_ADD_CARD_SQUARE                      = 1272;
	private final static int REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST                      = 1262;
	private final static int REQUEST_CODE_ADD_CARD                        = 1231;
	private static final int REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD              = 1252;
	private final static int REQUEST_CODE_CARD_TYPE_SELECTION                        = 1232;
	public static final String         EXTRA_IS_OTHER_GIFT_CARD              = "extra_other_gift_card";
	private final static int       REQUEST_CODE_ADD_GIFT_CARD                = 1233;

	private LinearLayout               llDefaultCard;
	/**
	 * The card that Pay now and Done return; it is set by setDefaultCard, list taps,
	 * editCreditCard and the card list screen's result.
	 */
	private CreditCard                 defaultCreditCard;
	private List<CreditCard>           cardList;
	/**
	 * Square card details, kept between the card entry result and the user's answer to the
	 * save-or-pay-once dialog.
	 */
	private CardDetails                cardResultSquare;
	private TextView                   tvChange, tvOrderPayWith;
	private CreditCardsListAdapter     cardsListAdapter;
	/**
	 * True when the adapter has at least one row; Done shows a no-cards error while it is false.
	 */
	private boolean                    isCardsAvailable;
	private PaymentService             paymentService;
	private TextView                   actionBarTitle;

	/**
	 * Read from EXTRA_IS_OTHER_GIFT_CARD. It switches the list filter, the title, the token field
	 * that is returned and the Add new action between wallet mode and card mode.
	 */
	private boolean isOtherCarsSelected;

	private View rootView;
	/**
	 * Set from the card type selection result and sent as billingZipCode on the next init-payment
	 * request.
	 */
	private String postalCode = null;

	/**
	 * Set once card type selection returns OK, so the next Vantiv response opens the hosted page
	 * directly instead of going back to selection; Add new clears it for a fresh session.
	 */
	private boolean isBackFromCardTypeSelection = false;

	private boolean isSecureEnable = false;
	private String isSecureUrl = null;

	private CardListService            cardListService;

	public static final String EXTRA_PAYMENT_SECURE_ENABLE    = "extra_payment_secure_enable";
	public static final String EXTRA_PAYMENT_SECURE_URL    = "extra_payment_secure_url";

	/**
	 * The add-card result, held while the secure-status screen runs; riskTransactionId is added to
	 * it and it is then returned as this screen's result.
	 */
	private Intent secureEnableData = null;

	private AddCardService addCardService;

	/**
	 * Filled asynchronously by initRecaptcha. While it is null, addCard sends no captcha token;
	 * onDestroy closes it.
	 */
	private RecaptchaHandle recaptchaHandle;

	/**
	 * Both callbacks stop the progress dialog. Success with a non-empty instrument list shows the
	 * filtered cards; a null or empty response shows an empty list.
	 */
	private CardListListener cardListListener = new CardListListener() {
		@Override
		public void onGetOCardListSuccess( CardListResponse cardListResponse ) {
			Log.d( TAG, "[onGetOCardListSuccess] Received response:" + cardListResponse );
			stopProgressDialog();
			if( cardListResponse != null && cardListResponse.getPaymentInstruments() != null && !cardListResponse.getPaymentInstruments().isEmpty() ) {
				setUpCardList( filterCreditCard(cardListResponse.getPaymentInstruments()) );
			} else {
				setUpCardList( new ArrayList<CreditCard>( 0 ) );
				isCardsAvailable = false;
			}
		}
		@Override
		public void onGetCardListError( IncentivioException exception ) {
			Log.d( TAG, "[onGetCardListError]Exception Occurred:" + exception );
			stopProgressDialog();
			// The server's description is shown only when both the message and the description are
			// non-empty; otherwise the generic error dialog is used.
			if( exception != null && exception.getErrorMessage() != null && !exception.getErrorMessage().equals( "" ) && exception.getErrorDescription() != null && !exception.getErrorDescription().equals( "" ) ) {
				CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription() );
			} else {
				CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
			}
			// Refreshes the header so it matches whatever default card is still held after the
			// failure.
			updateDefaultCardView();
		}
	};

	/**
	 * Removes entries in place and returns the same list, so the list must be mutable. Wallet mode
	 * drops the types "Card" and "Credit Card", ignoring case. Card mode drops any type containing
	 * "Gift", "gift" or "GIFT"; for example "Gift Card" is dropped and "Credit Card" is kept.
	 */
	private List<CreditCard> filterCreditCard(List<CreditCard> cardList){
		Iterator<CreditCard> it = cardList.iterator();
		while(it.hasNext()) {
			CreditCard card = it.next();
			if(isOtherCarsSelected){
				if(card.getPaymentType().equalsIgnoreCase("Card") || card.getPaymentType().equalsIgnoreCase("Credit Card")){
					// Removing through the iterator avoids a ConcurrentModificationException while
					// the loop walks the list.
					it.remove();
				}
			} else {
				if(card.getPaymentType().contains("Gift") || card.getPaymentType().contains("gift") || card.getPaymentType().contains("GIFT") ){
					it.remove();
				}
			}
		}
		return cardList;
	}

	/**
	 * Once bound, stores the service and registers the listener, then calls getCardsRequestProcess
	 * again, which now takes the bound branch and sends the request.
	 */
	private ServiceConnection cardListConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder iBinder ) {
			cardListService = (CardListService) ( (LocalBinder) iBinder ).getService();
			if( cardListService != null ) {
				cardListService.setCardListListener( cardListListener );
			}
			getCardsRequestProcess();
		}

		@Override
		public void onServiceDisconnected( ComponentName componentName ) {
			cardListService = null;
		}
	};

	/**
	 * Expects a HostedpaymentUrl attribute. The connector value is kept only when it matches
	 * vantiv-omni ignoring case. An empty attribute map, a missing URL key, or a null or empty URL
	 * each show the generic error.
	 */
	private InitPaymentListener initPaymentListener = new InitPaymentListener() {
		@Override
		public void onInitPaymentServiceSuccess( InitPaymentResponse response ) {
			Log.d( TAG, "Received Payment response:" + response );
			stopProgressDialog();
			if( response != null && response.getAttributes() != null && response.getAttributes().size() > 0 ) {
				if( response.getAttributes().containsKey( KEY_VANTIV_TRANSACTION_URL ) ) {
					String vantivTransactionUrl = (String) response.getAttributes().get( KEY_VANTIV_TRANSACTION_URL );
					String paymentVantivType = null;
					if( response.getAttributes().containsKey( PAYMENT_CONNECTOR ) ){
						if(response.getAttributes().get( PAYMENT_CONNECTOR ) !=  null){
							if(((String)response.getAttributes().get( PAYMENT_CONNECTOR )).equalsIgnoreCase(PAYMENT_CONNECTOR_VANTIV )) {
								paymentVantivType= (String) response.getAttributes().get( PAYMENT_CONNECTOR );
							}
						}
					}
					if( vantivTransactionUrl != null && !vantivTransactionUrl.equals( "" ) ) {
						// Card type selection opens only when the connector is exactly
						// "vantiv-omni" and the user has not just come back from that screen; in
						// every other case the hosted page opens directly.
						if( null != paymentVantivType && paymentVantivType.equals(PAYMENT_CONNECTOR_VANTIV) && !isBackFromCardTypeSelection) {
							openCardTypeSelectionActivity(vantivTransactionUrl, paymentVantivType, null, IBrandProperties.PaymentMethod.VANTIV);
						} else{
							openVantivAddCardActivity(vantivTransactionUrl);
						}
					} else {
						Log.d( TAG, "Vantiv Transaction url:" + vantivTransactionUrl );
						CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
					}
				} else {
					CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
				}
			} else {
				CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
			}
		}

		@Override
		public void onInitPaymentServiceError( IncentivioException exception ) {
			Log.d( TAG, "[onInitPaymentServiceError]Exception Occurred:" + exception );
			stopProgressDialog();
			CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
		}
	};
	/**
	 * Same lazy binding as the card list connection: store the service, register the listener,
	 * then repeat initializePaymentProcess now that the service is available.
	 */
	private ServiceConnection initPaymentServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder iBinder ) {
			paymentService = (PaymentService) ( (LocalBinder) iBinder ).getService();
			if( paymentService != null ) {
				paymentService.setInitPaymentListener( initPaymentListener );
			}
			initializePaymentProcess();
		}

		@Override
		public void onServiceDisconnected( ComponentName componentName ) {
			paymentService = null;
		}
	};
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The "CARD" brand theme uses its own layout. Both layouts must provide every view id
		// looked up below.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView( R.layout.activity_credit_card_payment_card );
		} else {
			setContentView( R.layout.activity_credit_card_payment );
		}
		// Read before the click handlers are wired, because they compare it when clicked.
		paymentMethod = getIntent().getStringExtra( EXTRA_PAYMENT_METHOD );

		// Must run before the title is set further down, because this is where actionBarTitle is
		// assigned.
		initActionBar();
		rootView = findViewById( R.id.activity_payment_cards_list );
		TextView tvCheckOutOrderPriceLabel = (TextView) findViewById( R.id.tv_payment_summary_total_text );
		tvOrderPayWith = (TextView) findViewById( R.id.tv_payment_summary_pay_with );
		llDefaultCard = (LinearLayout) findViewById( R.id.ll_default_card );
		TextView tvCheckOutOrderPrice = (TextView) findViewById( R.id.tv_payment_summary_total_amount );
		tvChange = (TextView) findViewById( R.id.tv_payment_summary_change );
		btnPayNow = (Button) findViewById( R.id.btn_pay_now );
		// Shows the caller's amount string as it was passed, without any formatting here.
		tvCheckOutOrderPrice.setText( getIntent().getStringExtra( EXTRA_PAYMENT_AMOUNT ) );
		// With a default card held, the card goes back in the launching intent itself, so the
		// caller's own extras return along with the card fields. Without one, the card list screen
		// opens instead.
		btnPayNow.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if( defaultCreditCard != null ) {
					Intent data = getIntent();
					// Moneris with zip code auth sends the instrument id and marks it as an
					// IncentivioToken, and a wallet card its instrument id; every other method, or
					// none, sends the payment token.
					if(IBrandProperties.PaymentMethod.MONERIS.name().equalsIgnoreCase(paymentMethod) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
						data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
						data.putExtra( "extra_order_payment_method_type", "IncentivioToken" );
					} else if(isOtherCarsSelected) {
						data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
					} else{
						data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentToken() );
					}
					data.putExtra( "extra_card_type", defaultCreditCard.getCardType() );
					data.putExtra( "extra_expiration_month", defaultCreditCard.getExpirationMonth() );
					data.putExtra( "extra_expiration_year", defaultCreditCard.getExpirationYear() );
					setResult( Activity.RESULT_OK, data );
					finish();
				} else {
					loadCreditCardListActivity();
				}
			}
		} );
		// Read after the Pay now listener is attached; this is fine because the listener reads the
		// field only when clicked.
		isOtherCarsSelected = getIntent().getBooleanExtra(EXTRA_IS_OTHER_GIFT_CARD, false);

		isSecureEnable = getIntent().getBooleanExtra( EXTRA_PAYMENT_SECURE_ENABLE, false);
		isSecureUrl = getIntent().getStringExtra( EXTRA_PAYMENT_SECURE_URL);

		tvChange.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				loadCreditCardListActivity();
			}
		} );
		if( IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont() ) {
			CommonUtils.setTextViewStyle( getApplicationContext(), tvCheckOutOrderPrice, TextViewUtils.TextViewTypes.TITLE );
		} else {
			CommonUtils.setTextViewStyle( getApplicationContext(), tvCheckOutOrderPrice, TextViewUtils.TextViewTypes.PRICE );
		}
		CommonUtils.setTextViewStyle( getApplicationContext(), tvChange, TextViewUtils.TextViewTypes.LABELS );
		CommonUtils.setTextViewStyle( getApplicationContext(), btnPayNow, TextViewUtils.TextViewTypes.BUTTON );
		CommonUtils.setTextViewStyle( getApplicationContext(), tvCheckOutOrderPriceLabel, TextViewUtils.TextViewTypes.TITLE );
		tvCheckOutOrderPriceLabel.setAllCaps( CommonUtils.isUpperCaseTitlesEnabled() );
		CommonUtils.setTextViewStyle( getApplicationContext(), tvOrderPayWith, TextViewUtils.TextViewTypes.LABELS );
		// The title depends on the mode, and in both modes it is lowercased when the gift-card
		// lowercase flag is on.
		if( isOtherCarsSelected ) {
			actionBarTitle.setText( R.string.title_select_wallet );
			setTitle( R.string.title_select_wallet );
			if( CommonUtils.isGiftCardTitleLowerCaseEnabled()){
				String title = actionBarTitle.getText().toString().toLowerCase();
				actionBarTitle.setText( title );
			}
		} else {
			actionBarTitle.setText( R.string.title_select_payment_method );
			setTitle( R.string.title_select_payment_method );
			if( CommonUtils.isGiftCardTitleLowerCaseEnabled()){
				String title = actionBarTitle.getText().toString().toLowerCase();
				actionBarTitle.setText( title );
			}
		}
		lvCardsList = (ListView) findViewById( R.id.lv_cards_list );
		final Button btnDone = (Button) findViewById( R.id.btn_done );
		final Button btnAddNewCard = (Button) findViewById( R.id.btn_add_new );
		CommonUtils.setTextViewStyle( getApplicationContext(), btnDone, TextViewUtils.TextViewTypes.BUTTON );
		CommonUtils.setTextViewStyle( getApplicationContext(), btnAddNewCard, TextViewUtils.TextViewTypes.BUTTON );
		// In wallet mode this opens gift card purchase, passing is_default_gift_card when a
		// default already exists. Otherwise it dispatches on the payment method, and a null or
		// unknown method falls through to AddCreditCardActivity.
		btnAddNewCard.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if(isOtherCarsSelected){
					Intent mIntent = new Intent( CreditCardPaymentActivity.this, GiftCardPurchaseActivity.class );
					mIntent.putExtra( "is_from_wallet", true );
					if(defaultCreditCard != null) {
						mIntent.putExtra( "is_default_gift_card", true );
					}
					startActivityForResult( mIntent, REQUEST_CODE_ADD_GIFT_CARD );
				} else{
					if(IBrandProperties.PaymentMethod.VANTIV.name().equalsIgnoreCase(paymentMethod)){
						// For Vantiv, the add-card page URL comes from a new init-payment response
						// rather than from the extras.
						initializePaymentProcess();
						// Clears the flag so the coming response opens card type selection again.
						isBackFromCardTypeSelection = false;
					} else if(IBrandProperties.PaymentMethod.SPREEDLY.name().equalsIgnoreCase(paymentMethod)) {
						Intent intent = new Intent( CreditCardPaymentActivity.this, SpreedlyPaymentActivity.class );
						// Spreedly receives the payment key extra as its HTML content.
						intent.putExtra( "extra_html_content", getIntent().getStringExtra( EXTRA_PAYMENT_KEY ) );
						intent.putExtra( "extra_location_id", getIntent().getStringExtra( EXTRA_PAYMENT_LOCATION_ID ) );
						startActivityForResult( intent, REQUEST_CODE_ADD_CARD );
					} else if(IBrandProperties.PaymentMethod.SQUARE.name().equalsIgnoreCase(paymentMethod)){
						startCardEntry();
					}
					else{
						Intent intent = new Intent( CreditCardPaymentActivity.this, AddCreditCardActivity.class );
						intent.putExtra( EXTRA_PAYMENT_KEY, getIntent().getStringExtra( EXTRA_PAYMENT_KEY ) );
						intent.putExtra( EXTRA_PAYMENT_URL, getIntent().getStringExtra( EXTRA_PAYMENT_URL ) );
						intent.putExtra( EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra( EXTRA_PAYMENT_LOCATION_ID ) );
						intent.putExtra( EXTRA_PAYMENT_METHOD, paymentMethod );
						startActivityForResult( intent, REQUEST_CODE_ADD_CARD );
					}
				}
			}
		} );
		// Requires a loaded, non-empty list and a default card. Without secure status, it returns
		// the card the same way Pay now does. With secure status, it sends the card's token, or
		// its instrument id in wallet mode, together with month and year joined as they are
		// stored; for example "07" and "26" give "0726".
		btnDone.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				if( isCardsAvailable ) {
					if( defaultCreditCard != null ) {

						if (!isSecureEnable){
							Intent data = getIntent();
							// paymentMethod cannot be null here, because Done is hidden when it is
							// null.
							if(paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
								data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
								data.putExtra( "extra_order_payment_method_type", "IncentivioToken" );
							} else{
								if(isOtherCarsSelected) {
									data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
								} else{
									data.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentToken() );
								}
							}
							data.putExtra( "extra_card_type", defaultCreditCard.getCardType() );
							data.putExtra( "extra_expiration_month", defaultCreditCard.getExpirationMonth() );
							data.putExtra( "extra_expiration_year", defaultCreditCard.getExpirationYear() );
							setResult( Activity.RESULT_OK, data );
							finish();
						}
						else {
							if( isOtherCarsSelected ) {
								startSecureStatusActivity(false, defaultCreditCard.getPaymentInstrumentId(), defaultCreditCard.getExpirationMonth() +""+ defaultCreditCard.getExpirationYear());
							} else {
								startSecureStatusActivity( false, defaultCreditCard.getPaymentToken(),  defaultCreditCard.getExpirationMonth() +""+ defaultCreditCard.getExpirationYear());
							}
						}
					} else {
						Toast.makeText( CreditCardPaymentActivity.this, getString( R.string.toast_card_select_to_pay_message ), Toast.LENGTH_SHORT ).show();
					}
				} else {
					CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString( R.string.toast_card_no_cards_available_text ) );
				}
			}
		} );
		// Without a payment method, the screen only manages cards, so the Done button and the
		// price are hidden.
		if( paymentMethod == null ) {
			btnDone.setVisibility( View.GONE );
			tvCheckOutOrderPriceLabel.setVisibility( View.GONE );
			tvCheckOutOrderPrice.setVisibility( View.GONE );
		}
		// A tap only changes the card that is returned; it leaves the isDefault flags and the
		// header as they are. The size check skips positions outside the list.
		lvCardsList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
				if( cardList != null && cardList.size() > i ) {
					defaultCreditCard = cardList.get( i );
				}
			}
		} );
		// On the first call the service is not bound yet, so this only binds; the list request
		// itself is sent from the connection callback.
		getCardsRequestProcess();
		initRecaptcha();
	}

	/**
	 * Opens the Square card entry screen; its outcome arrives in onActivityResult under
	 * REQUEST_CODE_ADD_CARD_SQUARE.
	 */
	private void startCardEntry(){
		CardEntry.startCardEntryActivity(this, true, REQUEST_CODE_ADD_CARD_SQUARE);
	}

	/**
	 * Builds the secure-status request from the client, location, order, customer and total. An
	 * expiry from a new card needs at least four characters and has its two halves swapped, e.g.
	 * "2612" becomes "1226"; an expiry from the list is used as given. The request code records
	 * which of the two sources started the check.
	 */
	private void startSecureStatusActivity(boolean isFromNewCard, String cardToken, String expiryDate){

		SecureStatusRequest request = new SecureStatusRequest();
		request.setClientId( IncentivioAplication.getIncentivioAplicationInstance().getClientID() );
		request.setLocationId( getIntent().getStringExtra( EXTRA_PAYMENT_LOCATION_ID ) );
		request.setOrderId( OrderManager.getOrderManagerInstance().getOrderID() );
		request.setUserId( OrderManager.getOrderManagerInstance().getCustomer().getCustomerId() );
		request.setTxnamount( formatter.format( OrderManager.getOrderManagerInstance().getDisplayTotalAmount() ) );
		request.setCardToken( cardToken );
		if(isFromNewCard){
			request.setCardExpiryDate( expiryDate.substring( 2,4) + expiryDate.substring( 0,2) );
		} else{
			request.setCardExpiryDate( expiryDate );
		}
		Intent intent = new Intent( CreditCardPaymentActivity.this, PaymentWebViewSecureActivity.class );
		intent.putExtra( EXTRA_PAYMENT_SECURE_URL, isSecureUrl );
		intent.putExtra( "extra_request", request );
		if(isFromNewCard) {
			startActivityForResult( intent, REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD );
		} else{
			startActivityForResult( intent, REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST );
		}
	}

	/**
	 * Hides the platform action bar and uses the title and back button from the layout instead;
	 * back finishes with the transition animation.
	 */
	private void initActionBar() {
		if( getActionBar() != null ) {
			getActionBar().hide();
		}
		actionBarTitle = (TextView) findViewById( R.id.action_bar_title );
		CommonUtils.setTextViewStyle( getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR );
		ImageButton actionBarBackButton = (ImageButton) findViewById( R.id.action_bar_back_image_button );
		actionBarBackButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				finish();
			}
		} );
	}

	/**
	 * Replaces the held list and the adapter, picks the flagged default (which also redraws the
	 * header), and derives card availability from the adapter's row count.
	 */
	private void setUpCardList( List<CreditCard> cardsList ) {
		cardList = cardsList;
		cardsListAdapter = new CreditCardsListAdapter( this, cardsList, this, isOtherCarsSelected );
		setDefaultCard(cardsList);
		lvCardsList.setAdapter( cardsListAdapter );
		if(cardsListAdapter.getCount() > 0){
			isCardsAvailable = true;
		} else {
			isCardsAvailable = false;
		}
	}

	@Override
	protected void onDestroy() {
		// unbindService throws if the card list service was never bound, for example when there
		// was no connection at start, so that case is only logged.
		try {
			unbindService( cardListConnection );
		} catch( Exception e ) {
			Log.d( TAG, "Exception Occurred:" + e.getMessage() );
		}
		if (recaptchaHandle != null) {
			CaptchaManager.closeCaptcha(this, recaptchaHandle);
		}
		super.onDestroy();
	}

	/**
	 * Offline shows the no-internet dialog. When the service is bound, the listener is set again
	 * and the list is requested. When it is not bound, only a bind happens, and the connection
	 * callback calls this method again. The progress dialog appears only after getCardList returns
	 * without throwing.
	 */
	private void getCardsRequestProcess() {
		if( CommonUtils.isConnectionAvailable( this ) ) {
			if( cardListService != null ) {
				cardListService.setCardListListener( cardListListener );
				try {
					cardListService.getCardList();
					showProgressDialog();
				} catch( IncentivioException e ) {
					e.printStackTrace();
					CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
				}
			} else {
				Intent bindIntent = new Intent( this, CardListService.class );
				bindService( bindIntent, cardListConnection, Context.BIND_AUTO_CREATE );
			}
		} else {
			CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null );
		}
	}

	@Override
	public void editCreditCard( CreditCard creditCard, boolean isEditRequest ) {
		// Editing opens AddCreditCardActivity with the card. Its result comes back under
		// REQUEST_CODE_ADD_CARD, where a delete flag reloads the list.
		if( isEditRequest ) {
			Intent intent = new Intent( CreditCardPaymentActivity.this, AddCreditCardActivity.class );
			intent.putExtra( "key_card_to_edit", creditCard );
			intent.putExtra( EXTRA_PAYMENT_METHOD, paymentMethod );
			startActivityForResult( intent, REQUEST_CODE_ADD_CARD );
		} else {
			// Marks the chosen card as default by instrument id, ignoring case, clears the flag on
			// every other card, and redraws the adapter rows.
			defaultCreditCard = creditCard;
			creditCard.setIsDefault( true );
			for( int i = 0; i < cardList.size(); i++ ) {
				if( creditCard.getPaymentInstrumentId().equalsIgnoreCase( cardList.get( i ).getPaymentInstrumentId() ) ) {
					cardList.get( i ).setIsDefault( true );
				} else {
					cardList.get( i ).setIsDefault( false );
				}
			}
			cardsListAdapter.updateList( cardList );
		}
	}

	@Override
	public void viewCard( CreditCard creditCard ) {
		// Passes the instrument id and the default flag to the gift card view; no result is
		// expected back.
		Intent intent = new Intent( CreditCardPaymentActivity.this, GiftCardViewActivity.class );
		intent.putExtra( EXTRA_KEY_CARD_TO_VIEW,creditCard.getPaymentInstrumentId() );
		intent.putExtra( "is_default_gift_card",creditCard.getIsDefault() );
		startActivity( intent );
	}

	/**
	 * Picks the first card flagged as default; if none is flagged, or the list is empty, the
	 * default ends up null before the view is refreshed.
	 */
	private void setDefaultCard(List<CreditCard>cardsList){
		defaultCreditCard = null;
		// The first flagged card wins; for example flags [false, true, true] choose index 1.
		for(int i = 0; i < cardsList.size(); i++){
			if(cardsList.get( i ).getIsDefault()){
				defaultCreditCard = cardsList.get( i );
				break;
			} else{
				defaultCreditCard=null;
			}
		}
		updateDefaultCardView();
	}
	/**
	 * With a default card, shows its image, the label "nickname - last four", the Change link, and
	 * Pay now text. Without one, hides those views and labels the button Add new, whose click
	 * opens the card list.
	 */
	private void updateDefaultCardView() {

		if( defaultCreditCard != null ) {
			ImageView imgCardImageView = (ImageView) findViewById( R.id.img_card_image );
			TextView tvCardNickName = (TextView) findViewById( R.id.tv_card_nickname );
			CommonUtils.setTextViewStyle( getApplicationContext(), tvCardNickName, TextViewUtils.TextViewTypes.EDIT_TEXT );
			// The image loads asynchronously; the listener only passes through to the base class.
			ImageLoader.getInstance().displayImage( defaultCreditCard.getImage(), imgCardImageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage ) {
					super.onLoadingComplete( imageUri, view, loadedImage );
				}
			} );
			tvChange.setText( R.string.change );
			tvChange.setVisibility( View.VISIBLE );
			tvOrderPayWith.setVisibility( View.VISIBLE );
			tvCardNickName.setText( defaultCreditCard.getNickname() + " - " + defaultCreditCard.getLastFour() );
			llDefaultCard.setVisibility( View.VISIBLE );
			btnPayNow.setText( R.string.pay_now );
		} else {
			btnPayNow.setText( R.string.add_new );
			tvChange.setVisibility( View.GONE );
			tvOrderPayWith.setVisibility( View.GONE );
			llDefaultCard.setVisibility( View.GONE );
		}
	}

	/**
	 * Forwards the payment key, URL, location and method so the list screen can add cards too. Its
	 * OK result carries the chosen default as a parcelable.
	 */
	private void loadCreditCardListActivity() {
		Intent intent = new Intent( CreditCardPaymentActivity.this, CreditCardListActivity.class );
		intent.putExtra( EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY) );
		intent.putExtra( EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL) );
		intent.putExtra( EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID) );
		intent.putExtra( EXTRA_PAYMENT_METHOD, paymentMethod );
		startActivityForResult( intent, REQUEST_CODE__CARD_LIST );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Makes the root view visible again first, because a card type selection result may have
		// hidden it.
		setLayoutVisibility( true );
		if( resultCode == RESULT_OK && requestCode == REQUEST_CODE__CARD_LIST ) {

			defaultCreditCard = data.getParcelableExtra( "get_add_card_default_object" );
			updateDefaultCardView();

		} else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD ) {
			if(data != null) {
				// A deleted card reloads the list and confirms the deletion. Any other OK result
				// either goes through secure status with the new card's token and expiry, or is
				// returned straight to the caller.
				if( data.getBooleanExtra( "credit_card_deleted_key", false ) ) {
					getCardsRequestProcess();
					CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString( R.string.card_delete_success_message ) );
				} else {
					if (isSecureEnable) {
						secureEnableData = data;
						startSecureStatusActivity( true, data.getStringExtra( "extra_order_card_token" ), data.getStringExtra( "extra_order_exp_date" ) );
					} else {
						setResult( RESULT_OK, data );
						finish();
					}
				}
			} else {
				// An OK result with no data only reloads the list.
				getCardsRequestProcess();
			}
		}
		else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_GIFT_CARD ) {
			getCardsRequestProcess();
		} else if(requestCode == REQUEST_CODE_CARD_TYPE_SELECTION) {
			if(resultCode == Activity.RESULT_OK) {
				setLayoutVisibility( false );
				if(data.hasExtra( "postal_code" )){
					postalCode =data.getStringExtra( "postal_code" );
				}
				isBackFromCardTypeSelection = true;
				initializePaymentProcess();
			}
		}
		else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD ) {
			// Adds the risk id to the add-card result held in secureEnableData and returns that
			// result.
			secureEnableData.putExtra( "riskTransactionId", data.getStringExtra( "riskTransactionId" ));
			setResult( RESULT_OK, secureEnableData );
			finish();
		}
		else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST ) {
			// Builds the same card fields that Done returns without secure status, and also adds
			// the risk id from the secure-status screen.
			Intent dataIntent = getIntent();
			if(paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
				dataIntent.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
				dataIntent.putExtra( "extra_order_payment_method_type", "IncentivioToken" );
			} else if(isOtherCarsSelected) {
				dataIntent.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentInstrumentId() );
			} else{
				dataIntent.putExtra( "extra_order_card_token", defaultCreditCard.getPaymentToken() );
			}
			dataIntent.putExtra( "extra_card_type", defaultCreditCard.getCardType() );
			dataIntent.putExtra( "extra_expiration_month", defaultCreditCard.getExpirationMonth() );
			dataIntent.putExtra( "extra_expiration_year", defaultCreditCard.getExpirationYear() );
			dataIntent.putExtra( "riskTransactionId", data.getStringExtra( "riskTransactionId" ));

			setResult( RESULT_OK, dataIntent );
			finish();
		}
		else if( resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD_SQUARE ) {
			// On success, the details are kept and the user chooses between saving the card
			// through addCard and paying once with the nonce. A cancel only shows a toast.
			CardEntry.handleActivityResult(data, result -> {
				if (result.isSuccess()) {
					this.cardResultSquare = result.getSuccessValue();
					new  AlertDialog.Builder(this)
							.setMessage( getString( R.string.card_save_confirmation_message ) )
							.setCancelable(false)
							.setPositiveButton(getString( R.string.card_save_confirmation_yes_button_caption ), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									addCard();
								}
							})
							.setNegativeButton(getString( R.string.card_save_confirmation_no_button_caption ),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.dismiss();
									proceedToSquareOneTimePayment();
								}
							})
							.show();
				} else if (result.isCanceled()) {
					Toast.makeText(
							this,
							getResources().getString(R.string.order_payment_canceled_text),
							Toast.LENGTH_LONG).show();
				}
			});
		}
		super.onActivityResult( requestCode, resultCode, data );
	}


	/**
	 * Same lazy binding as the card list: without a bound service this only binds, and the
	 * connection callback calls this method again. The request carries client and user credentials
	 * plus the merchant, store and order ids, and billingZipCode when a postal code is known.
	 */
	private void initializePaymentProcess() {
		if( CommonUtils.isConnectionAvailable( this ) ) {
			if( paymentService != null ) {
				paymentService.setInitPaymentListener( initPaymentListener );
				OrderManager orderManager = OrderManager.getOrderManagerInstance();
				try {
					HashMap<String, String> credentials = new HashMap<>();
					credentials.put( "CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getClientID() );
					credentials.put( "USER_ID", orderManager.getCustomer().getCustomerId() );

					InitPaymentRequest request = new InitPaymentRequest( credentials, orderManager.getMerchantId(), orderManager.getSelectedStore().getStoreId(), orderManager.getOrderID() );
					if(postalCode != null){
						request.getAttributes().put( "billingZipCode", postalCode );
					}

					paymentService.initPaymentOrder( request );
					showProgressDialog();
				} catch( IncentivioException exception ) {
					exception.printStackTrace();
					CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
				}
			} else {
				Intent bindIntent = new Intent( this, PaymentService.class );
				bindService( bindIntent, initPaymentServiceConnection, Context.BIND_AUTO_CREATE );
			}
		} else {
			CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null );
		}
	}


	/**
	 * Passes the hosted page URL as the payment key. The Vantiv type is forwarded from this
	 * screen's own launch extras, not from the response. The result comes back under
	 * REQUEST_CODE_ADD_CARD.
	 */
	private void openVantivAddCardActivity(String url) {
		Intent intent = new Intent( CreditCardPaymentActivity.this, PaymentWebViewActivity.class );
		intent.putExtra( EXTRA_PAYMENT_METHOD_VATIV_TYPE, getIntent().getStringExtra( EXTRA_PAYMENT_METHOD_VATIV_TYPE ) );
		intent.putExtra( EXTRA_PAYMENT_KEY, url );
		intent.putExtra( EXTRA_PAYMENT_METHOD, paymentMethod );
		intent.putExtra( EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra( EXTRA_PAYMENT_LOCATION_ID ) );
		startActivityForResult( intent, REQUEST_CODE_ADD_CARD );
	}

	/**
	 * The amount is formatted with the default locale, e.g. 12.5 becomes "$12.50" and "$12,50" in
	 * locales with a decimal comma. The session token goes under the payment URL key. The
	 * paymentMethod parameter shadows the field of the same name.
	 */
	private void openCardTypeSelectionActivity(String transactionUrl, String paymentVantivType, String paymentSessionToken, IBrandProperties.PaymentMethod paymentMethod) {
		Intent cardTypeSelectionIntent = new Intent(this, CardTypeSelectionActivity.class);
		OrderManager orderManager = OrderManager.getOrderManagerInstance();
		double totalAmount 		  = orderManager.getDisplayTotalAmount();
		cardTypeSelectionIntent.putExtra( EXTRA_PAYMENT_AMOUNT,
				String.format(Locale.getDefault(), "$%.2f", totalAmount));
		cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, orderManager.getSelectedStore().getStoreId());

		cardTypeSelectionIntent.putExtra( EXTRA_PAYMENT_KEY, transactionUrl );
		cardTypeSelectionIntent.putExtra( EXTRA_PAYMENT_URL, paymentSessionToken );
		cardTypeSelectionIntent.putExtra( EXTRA_PAYMENT_METHOD, paymentMethod.name() );
		cardTypeSelectionIntent.putExtra( EXTRA_PAYMENT_METHOD_VATIV_TYPE, paymentVantivType );
		startActivityForResult( cardTypeSelectionIntent, REQUEST_CODE_CARD_TYPE_SELECTION );
	}

	/**
	 * Returns a new Intent rather than the launching one, carrying the Square nonce as the card
	 * token and a one-time flag, plus expiry, postal code and brand name.
	 */
	private void proceedToSquareOneTimePayment() {
		Intent data = new Intent();
		data.putExtra( "extra_order_card_token", cardResultSquare.getNonce() );
		data.putExtra( "extra_is_onetime_payment", true );
		data.putExtra( "extra_expiration_year", cardResultSquare.getCard().getExpirationYear() );
		data.putExtra( "extra_expiration_month", cardResultSquare.getCard().getExpirationMonth() );
		data.putExtra( "extra_order_payment_zip_code", cardResultSquare.getCard().getPostalCode() );
		data.putExtra( "extra_card_type", cardResultSquare.getCard().getBrand().name() );
		setResult( RESULT_OK, data );
		finish();
	}

	/**
	 * Maps the Square details into a default "Card" type CreditCard, with the nonce as its payment
	 * token, a fixed nickname and the location from the extras.
	 */
	private CreditCard getSquareCreditCard(){
		CardDetails cardDetails = cardResultSquare;
		Card card = cardDetails.getCard();
		CreditCard creditCard = new CreditCard();
		creditCard.setPaymentType( "Card" );
		creditCard.setPaymentToken( cardResultSquare.getNonce() );
		creditCard.setLastFour( card.getLastFourDigits() );
		creditCard.setExpirationMonth( card.getExpirationMonth() );
		creditCard.setExpirationYear( card.getExpirationYear() );
		creditCard.setZipCode( card.getPostalCode() );
		creditCard.setNickname( "xxxx" );
		creditCard.setIsDefault( true );
		creditCard.setLocationId( getIntent().getStringExtra( EXTRA_PAYMENT_LOCATION_ID ) );
		return creditCard;
	}

	/**
	 * The progress dialog is shown before the captcha request, so it covers the wait for the
	 * token. With a handle, the card is added from inside the token callback; without one, it is
	 * added with a null token. Any IncentivioException closes the dialog and shows the generic
	 * error.
	 */
	private void addCard() {
		if( CommonUtils.isConnectionAvailable( this ) ) {
			if( addCardService != null ) {
				showProgressDialog();
				if (recaptchaHandle != null) {
					CaptchaManager.getCaptchaToken(this, recaptchaHandle, captchaTokenResult -> {
						try {
							addCardService.addCard(getSquareCreditCard(), captchaTokenResult);
						} catch( IncentivioException e ) {
							stopProgressDialog();
							CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null );
						}
					});
				} else {
					try {
						addCardService.addCard(getSquareCreditCard(), null);
					} catch (IncentivioException e) {
						stopProgressDialog();
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
					}
				}
			} else {
				Intent bindIntent = new Intent( this, AddCardService.class );
				bindService( bindIntent, addCardConnection, Context.BIND_AUTO_CREATE );
			}
		} else {
			stopProgressDialog();
			CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null );
		}
	}

	/**
	 * After binding, stores the service and registers addCardListener, then calls addCard again so
	 * the card is sent.
	 */
	private ServiceConnection addCardConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected( ComponentName componentName, IBinder iBinder ) {
			addCardService = (AddCardService) ( (LocalBinder) iBinder ).getService();
			if( addCardService != null ) {
				addCardService.setAddCardListener( addCardListener );
			}
			addCard();
		}

		@Override
		public void onServiceDisconnected( ComponentName componentName ) {
			addCardService = null;
		}
	};

	/**
	 * When the server confirms the card was added, the list is reloaded so the new default shows.
	 * A false result, or an error without a usable description, shows the standard add-card error.
	 * A description that is empty or exactly "ERROR" is not shown.
	 */
	private final AddCardListener addCardListener = new AddCardListener() {
		@Override
		public void onAddCardSuccess( Boolean isAdded ) {
			stopProgressDialog();
			if( isAdded ) {
				getCardsRequestProcess();
			} else {
				CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString( R.string.credit_card_add_error ) );
			}
		}

		@Override
		public void onAddCardError( IncentivioException exception ) {
			stopProgressDialog();
			String errorMessage = getString( R.string.credit_card_add_error );
			if( ( exception.getErrorDescription( CreditCardPaymentActivity.this ) != null && !exception.getErrorDescription( CreditCardPaymentActivity.this ).equals( "" ) && !exception.getErrorDescription( CreditCardPaymentActivity.this ).equals( "ERROR" ) ) ) {
				errorMessage = exception.getErrorDescription( CreditCardPaymentActivity.this );
			}
			CommonUtils.displayAlertDialog( getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage  );
		}

	};

	/**
	 * Method use to set layout visibility
	 */
	private void setLayoutVisibility( boolean isVisible ) {
		if( rootView != null ) {
			// INVISIBLE hides the content but keeps its space in the layout, so nothing shifts
			// when it is shown again.
			rootView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE );
		}
	}

	/**
	 * Method used to show progress dialog.
	 */
	private void showProgressDialog() {
		// Reuses one dialog while it exists. stopProgressDialog sets it to null after dismissing,
		// so the next call builds a new one.
		if( progressDialog == null ) {
			progressDialog = new ProgressDialog( this );
			progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			progressDialog.setMessage( getString( R.string.progress_dialog_default_message ) );
			progressDialog.setCancelable( false );
		}
		progressDialog.show();
	}

	/**
	 * Method used to stop progress dialog.
	 */
	private void stopProgressDialog() {
		// Skipped while the activity is finishing; in that case the field keeps its dialog.
		if( !isFinishing() && progressDialog != null && progressDialog.isShowing() ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Every start, with or without a result, plays the screen-up transition after the base call.
	 */
	@Override
	public void startActivity( Intent intent ) {
		super.startActivity( intent );
		CommonUtils.makeScreenUpTransitionAnimation( this );
	}
	@Override
	public void startActivityForResult( Intent intent, int requestCode ) {
		super.startActivityForResult( intent, requestCode );
		CommonUtils.makeScreenUpTransitionAnimation( this );
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation( this );
	}

	/**
	 * Starts reCAPTCHA only when the app config is active, has a non-empty key and is enabled for
	 * payment. The handle arrives later through the callback, and until then addCard sends no
	 * token.
	 */
	private void initRecaptcha() {
		Recaptcha recaptchaAppConfig = AppConfigs.getRecaptcha();
		if (recaptchaAppConfig != null && recaptchaAppConfig.getIsActive() && recaptchaAppConfig.getKeyId() != null &&
				!recaptchaAppConfig.getKeyId().isEmpty() && recaptchaAppConfig.getEnableFor() != null &&
				recaptchaAppConfig.getEnableFor().isPayment()) {
			CaptchaManager.initCaptcha(this, recaptchaAppConfig.getKeyId(), recaptchaHandle-> {
				this.recaptchaHandle = recaptchaHandle;
			});

		}
	}
}
