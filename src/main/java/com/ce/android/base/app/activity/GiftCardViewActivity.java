/*
 * Shows one gift card's number and balance, as either a QR code or a text-only layout, and lets
 * the user add value to it. onCreate reads the launch extras and styles the views. It then either
 * renders a card passed in the intent or calls getGiftCard, which binds GiftCardService on first
 * use and runs again from the connection callback. Adding value goes from the amount dialog to
 * OrderPaymentActivity, and its result feeds purchaseGiftCard, which binds GiftCardPurchaseService
 * the same way and may attach a reCAPTCHA token. giftCardResponse, purchaseRequest,
 * recaptchaHandle and progressDialog are shared across these callbacks.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaListener;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * The activity registers itself as the listener on both bound services, so their results come back
 * through the onGiftCard* and onGiftCardPurchase* methods below.
 */
public class GiftCardViewActivity extends Activity implements
    View.OnClickListener,
    GiftCardListener,
    GiftCardPurchaseListener {
  /**
   * Intent extra keys read in onCreate. EXTRA_KEY_IS_DEFAULT_CARD also selects the action bar
   * title source in initActionBar.
   */
  public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
  public static final String EXTRA_KEY_GIFT_CARD_RESPONSE = "gift_card_response";
  /**
   * Request codes that onActivityResult uses to tell a finished payment screen apart from a
   * finished card-change screen.
   */
  public static final int PAYMENT_REQ_CODE = 2901;
  public static final int CHANGE_REQ_CODE = 2902;
  private IncentivioAplication incentivioAplication =
      IncentivioAplication.getIncentivioAplicationInstance();
  private AppConfigResponse appConfig;
  /**
   * Used only by dialogs raised while fetching the card. OK sends the user to the credit card
   * payment screen with the other-gift-card flag and closes this screen. The purchase-flow dialogs
   * pass null instead, so they never navigate away.
   */
  private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
      new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(
            final CustomAlertDialog.ButtonEvent buttonEvent,
            final CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
          if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
            final Intent intent =
                new Intent(GiftCardViewActivity.this, CreditCardPaymentActivity.class);
            intent.putExtra("extra_other_gift_card", true);
            startActivity(intent);
            finish();
          }
        }
      };
  /**
   * Set by the amount dialog with the dollar sign already stripped, and parsed later by
   * getDoubleAmount.
   */
  private String amountString;
  private boolean isDefaultGiftCard;
  /**
   * Passed as-is to getMyGiftCard. When it is null, onCreate also shows and wires the "change"
   * links.
   */
  private String cardIdToView;
  /**
   * The last card shown. finish checks it to pick the exit animation, and purchaseGiftCard takes
   * the payment instrument id from it.
   */
  private GiftCardResponse giftCardResponse;

  private RelativeLayout mainLayout;

  private GiftCardService giftCardService;
  /**
   * Binding is lazy: getGiftCard binds when the service is null, and this callback registers the
   * listener and calls getGiftCard again, which then takes the service branch.
   */
  private final ServiceConnection giftCardConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
          giftCardService = (GiftCardService) ((LocalBinder) service).getService();

          if (giftCardService != null) {
            giftCardService.setGiftCardListener(GiftCardViewActivity.this);
            getGiftCard();
          }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
          // Clearing the reference makes the next getGiftCard call bind again instead of using a
          // dead service.
          giftCardService = null;
        }
      };

  private ProgressDialog progressDialog;
  private TextView titleTextView;
  private TextView balanceTextViewNoQr;
  private ProgressBar progressBar;
  private ImageView qrCodeImageView;
  private TextView balanceValueTextView;
  private TextView balanceValueTextViewNoQr;
  private TextView cardNoTextView;
  private TextView cardNoTextViewNoQr;
  private TextView changeTextViewNoQr;
  private GiftCardPurchaseService purchaseService;
  private GiftCardPurchaseRequest purchaseRequest;
  /**
   * Filled in asynchronously by the initRecaptcha callback. While it is null, purchases are sent
   * with a null token.
   */
  private RecaptchaHandle recaptchaHandle = null;

  /**
   * Same lazy-bind pattern as giftCardConnection. The connected callback re-enters
   * purchaseGiftCard once the service is available.
   */
  private final ServiceConnection purchaseGiftCardConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
          purchaseService = (GiftCardPurchaseService) ((LocalBinder) service).getService();

          if (purchaseService != null) {
            purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
            purchaseGiftCard();
          }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
          purchaseService = null;
        }
      };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The brand theme name, compared case-insensitively with "CARD", picks between two layouts.
    // Both must define every view id looked up below.
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand()
        .getAppTheme()
        .name()
        .equalsIgnoreCase("CARD")) {
      setContentView(R.layout.activity_gift_card_view_card);
    } else {
      setContentView(R.layout.activity_gift_card_view);
    }

    isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
    giftCardResponse = getIntent().getParcelableExtra(EXTRA_KEY_GIFT_CARD_RESPONSE);
    cardIdToView = getIntent().getStringExtra("extra_card_to_view");

    // Loaded before initActionBar runs, because initActionBar reads the gift card title list from
    // it when this is the default card.
    appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

    initActionBar();

    mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

    final TextView messageTextView = (TextView) findViewById(R.id.tv_message);
    titleTextView = (TextView) findViewById(R.id.tv_message_no_qr);
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand()
        .isGiftCardScreenHeaderInTitleFont()) {
      CommonUtils.setTextViewStyle(
          getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.TITLE);
      messageTextView.setAllCaps(true);
    } else {
      CommonUtils.setTextViewStyle(
          getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);
    }
    CommonUtils.setTextViewStyle(
        getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.LABELS);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    qrCodeImageView = (ImageView) findViewById(R.id.iv_qr);

    final TextView balanceTextView = (TextView) findViewById(R.id.tv_balance_text);
    balanceTextViewNoQr = (TextView) findViewById(R.id.tv_balance_text_no_qr);

    CommonUtils.setTextViewStyle(
        getApplicationContext(), balanceTextView, TextViewUtils.TextViewTypes.LABELS);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), balanceTextViewNoQr, TextViewUtils.TextViewTypes.LABELS);

    // The change links are hidden by default in the layout. They are enabled only when no specific
    // card id was requested.
    if (cardIdToView == null) {
      final TextView changeTextView = (TextView) findViewById(R.id.tv_change_text);
      changeTextViewNoQr = (TextView) findViewById(R.id.tv_change_text_no_qr);
      CommonUtils.setTextViewStyle(
          getApplicationContext(), changeTextView, TextViewUtils.TextViewTypes.LABELS);
      CommonUtils.setTextViewStyle(
          getApplicationContext(), changeTextViewNoQr, TextViewUtils.TextViewTypes.LABELS);
      changeTextView.setOnClickListener(this);
      changeTextViewNoQr.setOnClickListener(this);
      changeTextView.setVisibility(View.VISIBLE);
      changeTextViewNoQr.setVisibility(View.VISIBLE);
    }

    balanceValueTextView = (TextView) findViewById(R.id.tv_balance_value);
    balanceValueTextViewNoQr = (TextView) findViewById(R.id.tv_balance_value_no_qr);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), balanceValueTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
    CommonUtils.setTextViewStyle(
        getApplicationContext(),
        balanceValueTextViewNoQr,
        TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

    cardNoTextView = (TextView) findViewById(R.id.tv_card_no);
    cardNoTextViewNoQr = (TextView) findViewById(R.id.tv_card_no_qr);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), cardNoTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), cardNoTextViewNoQr, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

    final Button addValueButton = (Button) findViewById(R.id.btn_add_value);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), addValueButton, TextViewUtils.TextViewTypes.BUTTON);

    final Button addValueWithGiftCardButton =
        (Button) findViewById(R.id.btn_add_value_with_gift_card);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), addValueWithGiftCardButton, TextViewUtils.TextViewTypes.BUTTON);

    final Button recheckButton = (Button) findViewById(R.id.btn_recheck);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), recheckButton, TextViewUtils.TextViewTypes.BUTTON);

    final Button sendGiftCardButton = (Button) findViewById(R.id.btn_send_gift_card);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), sendGiftCardButton, TextViewUtils.TextViewTypes.BUTTON);
    sendGiftCardButton.setOnClickListener(this);

    addValueWithGiftCardButton.setOnClickListener(this);

    addValueButton.setOnClickListener(this);
    recheckButton.setOnClickListener(this);
    findViewById(R.id.btn_close).setOnClickListener(this);

    // A card passed in the intent is rendered directly, with no network fetch.
    if (giftCardResponse != null) {
      setUpUI(giftCardResponse);
    } else {
      getGiftCard();
    }

    // When the brand enables sending gift cards, the send button's layout replaces the add-value
    // layout.
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand()
        .isSendGiftCardButtonEnable()) {
      final RelativeLayout sendGiftCardLayout =
          (RelativeLayout) findViewById(R.id.send_gift_card_layout);
      final RelativeLayout addValueLayout =
          (RelativeLayout) findViewById(R.id.btn_add_value_layout);
      sendGiftCardLayout.setVisibility(View.VISIBLE);
      addValueLayout.setVisibility(View.GONE);
    }

    initRecaptcha();
  }

  /**
   * Three paths: offline shows the no-internet dialog, an unbound service starts a bind, and a
   * bound service shows the progress dialog and requests the card, whose result arrives in
   * onGiftCardSuccess or onGiftCardError.
   */
  private void getGiftCard() {
    if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {
      if (giftCardService != null) {
        try {
          showProgressDialog();

          // The listener is registered again on every call, not only when the connection is made.
          giftCardService.setGiftCardListener(GiftCardViewActivity.this);
          giftCardService.getMyGiftCard(cardIdToView);
        } catch (final IncentivioException ie) {
          Log.e(GiftCardViewActivity.class.getName(), ie.getErrorMessage());
        }
      } else {
        // Returns at once. The card request is made later from
        // giftCardConnection.onServiceConnected.
        bindService(
            new Intent(this, GiftCardService.class), giftCardConnection, Context.BIND_AUTO_CREATE);
      }
    } else {
      // Tied to customAlertDialogListener, so pressing OK here leaves for the credit card payment
      // screen.
      CommonUtils.displayAlertDialog(
          getFragmentManager(),
          customAlertDialogListener,
          CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
          null,
          false);
    }
  }

  @Override
  public void onGiftCardSuccess(final GiftCardResponse response) {
    hideProgressDialog();
    giftCardResponse = response;
    if (response == null) {
      final Intent intent = new Intent(GiftCardViewActivity.this, GiftCardPurchaseActivity.class);
      intent.putExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
      startActivity(intent);
      finish();
    } else if (response.getCardIdentifier() == null) {
      final Intent intent = new Intent(GiftCardViewActivity.this, GiftCardPurchaseActivity.class);
      intent.putExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
      startActivity(intent);
      finish();
    } else {
      setUpUI(response);
    }
  }

  @Override
  public void onGiftCardError(final IncentivioException exception) {
    hideProgressDialog();
    if (exception
        .getErrorMessage()
        .equalsIgnoreCase("ERROR_DUE_TO_INACTIVE_CARD")) {
      CommonUtils.displayAlertDialog(
          getFragmentManager(),
          customAlertDialogListener,
          CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
          exception.getErrorDescription(getApplicationContext()));
    } else {
      final String description = exception.getErrorDescription(getApplicationContext());
      if (description != null && !description.isEmpty()) {
        CommonUtils.displayAlertDialog(
            getFragmentManager(),
            customAlertDialogListener,
            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
            description);
      } else {
        CommonUtils.displayAlertDialog(
            getFragmentManager(),
            customAlertDialogListener,
            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
            null,
            false);
      }
    }
  }

  /**
   * Fills the card number and balance views, then either switches to the text-only layout or
   * starts QR generation. The balance is shown with two decimals, so "12.5" becomes "$12.50" and
   * "0" becomes "$0.00".
   */
  private void setUpUI(final GiftCardResponse giftCardResponse) {
    mainLayout.setVisibility(View.VISIBLE);

    final NumberFormat df = new DecimalFormat("#0.00");

    // If the balance does not parse, the exception is caught after the card numbers are set, so
    // both balance views keep their previous text.
    try {
      cardNoTextView.setText(
          CommonUtils.getFormattedCardNo(giftCardResponse.getCardIdentifier(), " "));
      cardNoTextViewNoQr.setText(
          CommonUtils.getFormattedCardNo(giftCardResponse.getCardIdentifier(), " "));
      balanceValueTextView.setText(
          "$"
              + df.format(Double.parseDouble(giftCardResponse.getCardAccountBalance())));
      balanceValueTextViewNoQr.setText(
          "$"
              + df.format(Double.parseDouble(giftCardResponse.getCardAccountBalance())));
    } catch (final NumberFormatException e) {
      e.printStackTrace();
    }
    // Config can hide the QR code. Then the QR layout is hidden, the text-only layout is shown,
    // and its views are restyled.
    if (appConfig != null && appConfig.getGiftCard().isHideQrCode()) {
      final RelativeLayout qrLayout = (RelativeLayout) findViewById(R.id.vw_main);
      final RelativeLayout noQrLayout = (RelativeLayout) findViewById(R.id.vw_no_qr);
      // Looked up again here because onCreate assigns this field only when cardIdToView is null,
      // and the field is restyled below.
      changeTextViewNoQr = (TextView) findViewById(R.id.tv_change_text_no_qr);

      qrLayout.setVisibility(View.GONE);
      noQrLayout.setVisibility(View.VISIBLE);

      // The header text is picked from a per-language list, using an index computed from the
      // supported languages and the list size. A null or empty list leaves the title invisible but
      // still taking space.
      if (appConfig.getGiftCard().getGiftCardHeader() != null
          && !appConfig.getGiftCard().getGiftCardHeader().isEmpty()) {
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(
            appConfig
                .getGiftCard()
                .getGiftCardHeader()
                .get(
                    CommonUtils.getIndexForLocalization(
                        appConfig.getLanguagesSupported(),
                        appConfig.getGiftCard().getGiftCardHeader().size())));
      } else {
        titleTextView.setVisibility(View.INVISIBLE);
      }

      // Before API 23 only the deprecated overload that takes a Context exists. From API 23 the
      // single-argument form is used.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // noinspection deprecation
        titleTextView.setTextAppearance(this, R.style.giftCardMainTitle);
        // noinspection deprecation
        cardNoTextViewNoQr.setTextAppearance(this, R.style.giftCardTitle);
        // noinspection deprecation
        balanceValueTextViewNoQr.setTextAppearance(this, R.style.giftCardTitle);

        // noinspection deprecation
        balanceTextViewNoQr.setTextAppearance(this, R.style.giftCardContent);
        // noinspection deprecation
        changeTextViewNoQr.setTextAppearance(this, R.style.giftCardContent);
      } else {
        titleTextView.setTextAppearance(R.style.giftCardMainTitle);
        cardNoTextViewNoQr.setTextAppearance(R.style.giftCardTitle);
        balanceValueTextViewNoQr.setTextAppearance(R.style.giftCardTitle);

        balanceTextViewNoQr.setTextAppearance(R.style.giftCardContent);
        changeTextViewNoQr.setTextAppearance(R.style.giftCardContent);
      }
    } else {
      // The QR bitmap is built on a background thread, and the progress bar is hidden once it
      // finishes.
      new GenerateCode(
          giftCardResponse.getCardIdentifier(), qrCodeImageView, progressBar)
          .execute();
    }
  }

  /**
   * Expects purchaseRequest to have been set by onActivityResult. It points the request at the
   * shown card's payment instrument id before sending it, and the result arrives in
   * onGiftCardPurchaseSuccess or onGiftCardPurchaseError.
   */
  private void purchaseGiftCard() {
    if (CommonUtils.isConnectionAvailable(GiftCardViewActivity.this)) {
      if (purchaseService != null) {
        showProgressDialog();
        purchaseRequest.setCardIdentifier(
            giftCardResponse.getPaymentInstrumentId());
        purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
        // With a captcha handle, the token is fetched asynchronously and the purchase is sent from
        // its callback. The progress dialog stays up during the wait.
        if (recaptchaHandle != null) {
          CaptchaManager.getCaptchaToken(
              this,
              recaptchaHandle,
              new CaptchaListener.onCaptchaTokenListener() {
                @Override
                public void onCaptchaToken(final String token) {
                  try {
                    purchaseService.purchaseGiftCard(purchaseRequest, token);
                  } catch (final IncentivioException ie) {
                    hideProgressDialog();
                    Log.e(GiftCardViewActivity.class.getName(), ie.getErrorMessage());
                  }
                }
              });
        } else {
          try {
            purchaseService.purchaseGiftCard(purchaseRequest, null);
          } catch (final IncentivioException ie) {
            hideProgressDialog();
            Log.e(GiftCardViewActivity.class.getName(), ie.getErrorMessage());
          }
        }
      } else {
        // The purchase is sent later, from purchaseGiftCardConnection once the service connects.
        bindService(
            new Intent(this, GiftCardPurchaseService.class),
            purchaseGiftCardConnection,
            Context.BIND_AUTO_CREATE);
      }
    } else {
      // This dialog has no listener, so unlike the one in getGiftCard it does not leave the
      // screen.
      CommonUtils.displayAlertDialog(
          getFragmentManager(),
          null,
          CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
          null,
          false);
    }
  }

  @Override
  public void onGiftCardPurchaseSuccess(final GiftCardResponse response) {
    hideProgressDialog();
    if (response != null && response.getCardIdentifier() != null) {
      CommonUtils.displayAlertDialog(
          getFragmentManager(),
          null,
          CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
          getString(R.string.gift_card_pay_confirmation_text));
      mainLayout.setVisibility(View.VISIBLE);

      final NumberFormat df = new DecimalFormat("#0.00");

      try {
        cardNoTextView.setText(
            CommonUtils.getFormattedCardNo(response.getCardIdentifier(), " "));
        cardNoTextViewNoQr.setText(
            CommonUtils.getFormattedCardNo(response.getCardIdentifier(), " "));
        balanceValueTextView.setText(
            "$" + df.format(Double.parseDouble(response.getCardAccountBalance())));
        balanceValueTextViewNoQr.setText(
            "$" + df.format(Double.parseDouble(response.getCardAccountBalance())));
      } catch (final NumberFormatException e) {
        e.printStackTrace();
      }

      new GenerateCode(response.getCardIdentifier(), qrCodeImageView, progressBar)
          .execute();
    } else {
      CommonUtils.displayAlertDialog(
          getFragmentManager(),
          null,
          CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
          null,
          false);
    }
  }

  @Override
  public void onGiftCardPurchaseError(final IncentivioException exception) {
    hideProgressDialog();
    CommonUtils.displayAlertDialog(
        getFragmentManager(),
        null,
        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
        exception.getErrorDescription(getApplicationContext()),
        false);
  }

  /**
   * Hides the platform action bar and fills the layout's own title view. The title comes from the
   * config's per-language list for the default card, and from a string resource otherwise.
   */
  private void initActionBar() {
    if (getActionBar() != null) {
      getActionBar().hide();
    }
    final TextView actionBarTextView = (TextView) findViewById(R.id.action_bar_title);
    CommonUtils.setTextViewStyle(
        getApplicationContext(), actionBarTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
    // setAllCaps changes only how the text is displayed. The lower-case option below rewrites the
    // text itself.
    if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
      actionBarTextView.setAllCaps(true);
    }
    if (isDefaultGiftCard) {
      final String giftCardTitle =
          appConfig
              .getGiftCard()
              .getGiftCardTitle()
              .get(
                  CommonUtils.getIndexForLocalization(
                      appConfig.getLanguagesSupported(),
                      appConfig.getGiftCard().getGiftCardTitle().size()));
      actionBarTextView.setText(giftCardTitle);
      setTitle(giftCardTitle);
      if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
        actionBarTextView.setText(actionBarTextView.getText().toString().toLowerCase());
      }
    } else {
      actionBarTextView.setText(R.string.gift_card_header);
      setTitle(R.string.gift_card_header);
      if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
        actionBarTextView.setText(actionBarTextView.getText().toString().toLowerCase());
      }
    }
    // The camel-case option runs last, so it turns off all-caps and overrides any earlier casing.
    if (IncentivioAplication.getIncentivioAplicationInstance()
        .getBrand()
        .isCamelCaseInActionBarTextEnabled()) {
      actionBarTextView.setAllCaps(false);
      actionBarTextView.setText(
          CommonUtils.convertToCamelCase(actionBarTextView.getText().toString()));
    }
    findViewById(R.id.action_bar_back_image_button).setOnClickListener(this);
  }

  /**
   * Either service may never have been bound. unbindService throws IllegalArgumentException for a
   * connection that is not registered, so each call is wrapped on its own and one failure does not
   * skip the other.
   */
  @Override
  protected void onDestroy() {
    try {
      unbindService(giftCardConnection);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    try {
      unbindService(purchaseGiftCardConnection);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    // Releases the captcha handle only when initialisation actually delivered one.
    if (recaptchaHandle != null) {
      CaptchaManager.closeCaptcha(this, recaptchaHandle);
    }
    super.onDestroy();
  }

  /**
   * Encodes the given text as a QR code off the main thread and shows it in the given image view.
   * The execute() parameters are ignored because the text is taken from the constructor.
   */
  private class GenerateCode extends AsyncTask<String, Void, Bitmap> {
    String data;
    ImageView img;
    ProgressBar pb;

    private GenerateCode(
        final String data, final ImageView imageView, final ProgressBar progressBar) {
      this.data = data;
      this.img = imageView;
      this.pb = progressBar;
    }

    @Override
    protected Bitmap doInBackground(final String... uri) {
      final Writer writer = new MultiFormatWriter();
      Bitmap bitmap = null;
      // A null or empty identifier produces no bitmap, which onPostExecute reports with an error
      // toast.
      if (this.data != null && !this.data.equalsIgnoreCase("")) {
        try {
          // Requests an 800x800 QR matrix. The bitmap is sized from the matrix's own width and
          // height and copied pixel by pixel, with set modules drawn black and unset ones white.
          // RGB_565 is enough because there is no transparency.
          final BitMatrix bm =
              writer.encode(this.data, BarcodeFormat.QR_CODE, 800, 800);
          final int width = bm.getWidth();
          final int height = bm.getHeight();
          bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
          for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
              bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
            }
          }
        } catch (final WriterException w) {
          w.printStackTrace();
        }
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
      if (result != null) {
        img.setImageBitmap(result);
        img.setPadding(10, 10, 10, 10);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
      } else {
        Toast.makeText(
                IncentivioAplication.getContext(),
                GiftCardViewActivity.this.getString(
                    R.string.toast_generating_qr_code_error_message),
                Toast.LENGTH_SHORT)
            .show();
      }
      // The progress bar is hidden whether or not the code was generated.
      pb.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(final View view) {
    if (view.getId() == R.id.action_bar_back_image_button || view.getId() == R.id.btn_close) {
      finish();
    } else if (view.getId() == R.id.btn_add_value) {
      showPurchaseAmountDialog();
    } else if (view.getId() == R.id.btn_add_value_with_gift_card) {
      showPurchaseAmountDialog();
    } else if (view.getId() == R.id.btn_send_gift_card) {
      startActivity(
          new Intent(
              Intent.ACTION_VIEW,
              Uri.parse(incentivioAplication.getBrand().getSendGiftCardUrl())));
    } else if (view.getId() == R.id.btn_recheck) {
      getGiftCard();
    } else if (view.getId() == R.id.tv_change_text
        || view.getId() == R.id.tv_change_text_no_qr) {
      // Started for a result. onActivityResult fetches the card again for this request code
      // whatever the result code is.
      final Intent intent = new Intent(this, CreditCardPaymentActivity.class);
      intent.putExtra("extra_other_gift_card", true);
      startActivityForResult(intent, CHANGE_REQ_CODE);
    }
  }

  /**
   * For example, "25.00" gives 25.0. A null or unparsable string is caught and gives 0.
   */
  private double getDoubleAmount() {
    double amount = 0;
    try {
      amount = Double.parseDouble(amountString);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return amount;
  }

  /**
   * The dialog offers the configured preset amounts within the config's min and max. Choosing an
   * amount writes the store, total and merchant into the shared OrderManager before the payment
   * screen opens, so that screen sees the gift card order.
   */
  private void showPurchaseAmountDialog() {
    final GiftCardPurchaseFragment giftCardPurchaseFragment = new GiftCardPurchaseFragment();
    final List<String> amountValues = AppConfigs.getGiftCardValues();
    giftCardPurchaseFragment.setData(
        IncentivioAplication.getIncentivioAplicationInstance()
            .getAppConfigs()
            .getGiftCard()
            .getMinAmount(),
        IncentivioAplication.getIncentivioAplicationInstance()
            .getAppConfigs()
            .getGiftCard()
            .getMaxAmount(),
        getString(R.string.gift_card_dialog_message),
        amountValues,
        new GiftCardPurchaseFragment.GiftAmountDoneListener() {
          @Override
          public void onDoneAmount(final String data) {
            // Strips every dollar sign, so "$25" becomes "25" before getDoubleAmount parses it.
            amountString = data.replaceAll("\\$", "");
            final Intent intent = new Intent(GiftCardViewActivity.this, OrderPaymentActivity.class);
            intent.putExtra("extra_order_authentication_status", true);
            intent.putExtra("is_from_gift_card", true);

            // The selected store object is reused when one exists, but its id is overwritten with
            // the gift card default location, which changes the shared selection.
            final Store store;
            if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
              store = OrderManager.getOrderManagerInstance().getSelectedStore();
            } else {
              store = new Store();
            }
            store.setStoreId(appConfig.getGiftCard().getDefaultLocation());
            OrderManager.getOrderManagerInstance().setSelectedStore(store);
            final OrderTotal orderTotal = new OrderTotal();
            orderTotal.setDisplayTotal(getDoubleAmount());
            OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
            OrderManager.getOrderManagerInstance()
                .setMerchantId(appConfig.getGiftCard().getDefaultMerchant());

            startActivityForResult(intent, PAYMENT_REQ_CODE);
          }
        });
    giftCardPurchaseFragment.setCancelable(false);
    giftCardPurchaseFragment.show(this.getFragmentManager(), GiftCardPurchaseFragment.TAG);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == PAYMENT_REQ_CODE) {
      if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
        purchaseRequest =
            (GiftCardPurchaseRequest)
                data.getExtras().get("purchase_card_req_obj");
        purchaseGiftCard();
      } else {
        Toast.makeText(
                this,
                getResources().getText(R.string.order_payment_process_canceled),
                Toast.LENGTH_SHORT)
            .show();
      }
    } else if (requestCode == CHANGE_REQ_CODE) {
      getGiftCard();
    }
  }

  /**
   * Created lazily and reused until hideProgressDialog clears it. It is not cancelable, so the
   * user cannot dismiss it while a request is running.
   */
  private void showProgressDialog() {

    if (progressDialog == null) {

      progressDialog = new ProgressDialog(this);
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setMessage(this.getString(R.string.progress_dialog_default_message));
      progressDialog.setCancelable(false);
    }

    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * Does nothing once the activity is finishing. Otherwise it dismisses the dialog and drops it,
   * so the next show builds a new one.
   */
  private void hideProgressDialog() {

    if (!isFinishing()) {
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
    super.finish();
    if (giftCardResponse != null && giftCardResponse.getCardIdentifier() != null) {
      CommonUtils.makeScreenBackTransitionAnimation(GiftCardViewActivity.this);
    }
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    CommonUtils.makeScreenUpTransitionAnimation(GiftCardViewActivity.this);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    CommonUtils.makeScreenUpTransitionAnimation(GiftCardViewActivity.this);
  }

  /**
   * Captcha runs only when the config marks it active, has a non-empty key, and enables it for
   * payment. The handle arrives through the callback and is stored for purchaseGiftCard and
   * onDestroy.
   */
  private void initRecaptcha() {
    final Recaptcha recaptcha = AppConfigs.getRecaptcha();
    if (recaptcha != null
        && recaptcha.getIsActive()
        && recaptcha.getKeyId() != null
        && !recaptcha.getKeyId().isEmpty()
        && recaptcha.getEnableFor() != null
        && recaptcha.getEnableFor().isPayment()) {
      CaptchaManager.initCaptcha(
          this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
    }
  }
}
