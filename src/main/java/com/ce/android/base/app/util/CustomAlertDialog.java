/*
 * Builds one modal dialog whose title, message and buttons are chosen by a type enum passed in the
 * fragment arguments. It reports the pressed button to a single registered listener as a
 * ButtonEvent plus that type. Callers put the type and an optional message into the arguments, set
 * the payment flags and the listener, then call show. onCreateDialog reads all of these once while
 * building the views and stores the resolved type in a field. The shared click listener reads that
 * field, dismisses the dialog, and turns the button id and type into an event. The isShowing flag
 * goes up in show and down in dismiss and onCancel.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.sdk.domain.appconfig.AppConfigResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Extends the framework android.app.DialogFragment, so show takes an android.app.FragmentManager
 * and the fragment arguments come from getArguments.
 */
public class CustomAlertDialog extends DialogFragment{

	public static final String CUSTOM_ALERT_DIALOG_TAG = "custom_alert_dialog_tag";
	/**
	 * Argument key for the CustomAlertDialogType value. onCreateDialog reads it with Bundle.get
	 * and casts it, and an absent entry falls back to GENERIC_ERROR.
	 */
	public static final String CUSTOM_ALERT_DIALOG_ARGS_TYPE = "custom_alert_dialog_type";
	/**
	 * Argument key for optional caller text. CUSTOM_ERROR renders it as HTML.
	 * REQUEST_AUTHENTICATION shows it or falls back to a default message. The two payment-choice
	 * types show it or hide the message view. EASY_ORDER shows it as given, with no fallback.
	 */
	public static final String CUSTOM_ALERT_MESSAGE_ARGS_TEXT = "custom_alert_dialog_message_text";

    /**
     * Events sent to the listener, and the same button can mean different events per type.
     * Vertical button one, for example, reports SIGN_UP for REQUEST_AUTHENTICATION, GOOGLE_PAY for
     * CHOOSE_PAYMENT_METHOD, GALLERY for PROFILE_IMAGE_UPLOAD and OTHER_PAYMENT_OPTIONS for
     * GIFT_CARD_PAY.
     */
    public enum ButtonEvent{
        OK,
        CANCEL,
        DISMISS,
        RETRY,
        SIGN_IN,
        SIGN_UP,
        GOOGLE_PAY,
        PAYMENT_METHOD,
        PAY_IN_STORE,
        MY_CARD,
        OTHER_CARD,
        CAMERA,
        GALLERY,
        SHOW_LOCATIONS,
        TOP_UP_GIFT_CARD,
        OTHER_PAYMENT_OPTIONS
    }

	/**
	 * Dialog variants. Each value has its own case in onCreateDialog and is passed back with every
	 * event, so one listener can serve several dialogs.
	 */
	public enum CustomAlertDialogType{
		NO_INTERNET,
		GENERIC_ERROR,
		CUSTOM_ERROR,
		REQUEST_AUTHENTICATION,
		CHOOSE_PAYMENT_METHOD,
		CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
		PROFILE_IMAGE_UPLOAD,
		NO_ITEM_ERROR,
		DELETE_CREDIT_CARD,
		CANCEL_ORDER,
        USE_OFFER,
        EASY_ORDER,
        GIFT_CARD_PAY
	}

    /**
     * Caller-facing visibility flag. It becomes true as soon as show queues the add transaction,
     * before onCreateDialog has run, and false on dismiss or cancel.
     */
    private boolean isShowing = false;
    /**
     * Changes only the label of vertical button one in CHOOSE_PAYMENT_METHOD. That button reports
     * GOOGLE_PAY whether this is true or false.
     */
    private boolean isGooglePayEnabled = false;
    /**
     * When true, both payment-choice types reveal vertical button four, which reports
     * PAY_IN_STORE.
     */
    private boolean isPaymentOptional = false;
    /**
     * When true, both payment-choice types skip the gift card checks, so buttons five and six are
     * never made visible.
     */
    private boolean isFromGiftCard = false;

    /**
     * Single receiver of click events. It may stay null, and then a click only dismisses the
     * dialog.
     */
    private CustomAlertDialogListener customAlertDialogListener = null;

    /**
     * Must be called before the dialog is created, because onCreateDialog is the only place that
     * reads this flag.
     */
    public void setIsGooglePayEnabled(boolean isGooglePayEnabled) {
        this.isGooglePayEnabled = isGooglePayEnabled;
    }

    /**
     * Like the other flags, this is read once while the dialog is built, so a later call does not
     * add or remove the pay-in-store row.
     */
    public void setIsPaymentOptional(boolean isPaymentOptional){
        this.isPaymentOptional = isPaymentOptional;
    }

    /**
     * Read only in the two payment-choice cases of onCreateDialog, so set it before show.
     */
    public void setIsFromGiftCard(boolean isFromGiftCard){
        this.isFromGiftCard = isFromGiftCard;
    }

    /**
     * Returns the field kept by show, dismiss and onCancel, not a query of the dialog window.
     */
    public boolean isShowing(){
        return isShowing;
    }

    /**
     * Every button click passes through here first, because the click listener calls dismiss
     * before notifying. The flag is therefore already false when the callback runs.
     */
    @Override
    public void dismiss() {
        isShowing = false;
        super.dismiss();
    }

    /**
     * Back presses and outside touches cancel the dialog without going through dismiss() here.
     * Without this override isShowing would stay true after such a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        isShowing = false;
        super.onCancel(dialog);
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so the call does not throw when the host has
     * already saved its state. The commit is queued, so the dialog appears later while isShowing
     * is set immediately.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        isShowing = true;
    }

    /**
     * Resolved from the arguments in onCreateDialog and read by the click listener. The
     * GENERIC_ERROR default stays in effect when the fragment has no arguments.
     */
    private CustomAlertDialogType customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;

    /**
     * One callback for every button. The type argument lets a single implementation tell apart
     * several dialogs it has shown.
     */
    public interface CustomAlertDialogListener {
        void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType);
    }

    /**
     * Replaces any earlier listener, so only one receiver is notified at a time.
     */
    public void setCustomAlertDialogListener(CustomAlertDialogListener listener) {
        this.customAlertDialogListener = listener;
    }

    /**
     * Sets the defaults first: title, message and OK/Cancel on the horizontal row. The type's case
     * then retitles or hides views, and the list-style types swap the horizontal row for the
     * vertical one. Every wired button shares the same listener field, which tells them apart by
     * view id. With no arguments the defaults are shown unchanged.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        final Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, so the title bar is removed first. The
        // transparent window background leaves only the layout's own views visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);

        // The dialog is shown here and returned at the end of this method, after all view changes
        // have been applied.
        dialog.show();

        // Horizontal OK and Cancel start with generic labels and the shared listener. Cases below
        // relabel or hide them, and the listener maps them by view id.
        Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        okButton.setText(R.string.custom_dialog_alert_ok_button_text);
        okButton.setOnClickListener(listener);

        Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
        cancelButton.setText(R.string.custom_dialog_alert_cancel_button_text);
        cancelButton.setOnClickListener(listener);

        // Hidden together with Cancel only in CUSTOM_ERROR, which leaves OK as the only visible
        // horizontal button.
        View colorButtonsHelper = (View) dialog.findViewById(R.id.ViewColorPickerHelper);
        TextView title = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        TextView message = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        // Brand switch: when on, title and message get the CUSTOM_DIALOG_DESCRIPTION style before
        // any case changes their text.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()){
            CommonUtils.setTextViewStyle(getActivity(), title, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
            CommonUtils.setTextViewStyle(getActivity(), message, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
        }
        // Fallback texts stay for any case that does not override them. CUSTOM_ERROR without a
        // message argument, for example, keeps this default message.
        title.setText(R.string.custom_dialog_alert_default_title_text);
        message.setText(R.string.custom_dialog_alert_default_message_text);

        // Two button containers: a horizontal row for two-choice types and a vertical list of
        // buttons one to seven. Each case that uses the list hides the row and shows the list.
        LinearLayout buttonsLayout = (LinearLayout) dialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout);
        LinearLayout buttonsVerticalLayout = (LinearLayout) dialog.findViewById(R.id.custom_dialog_vertical_buttons_layout);
        Bundle args = getArguments();
        if(args != null){
            // A missing key gives null here, and the cast passes null through, which the next
            // check turns into GENERIC_ERROR.
            customAlertDialogType = (CustomAlertDialogType)args.get(CUSTOM_ALERT_DIALOG_ARGS_TYPE);

            if(customAlertDialogType == null) {
                customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;
            }
            // There is no default branch, and all thirteen enum values have a case.
            switch(customAlertDialogType) {
                case GENERIC_ERROR:
                    // GENERIC_ERROR hides the title and builds its message from an HTML string
                    // resource.
                    title.setVisibility(View.GONE);
                    //underlined text in the message opens an e-mail to support
                    CharSequence htmlSpannable;
                    // The flags overload of fromHtml exists from API 24 (N), so older versions use
                    // the one-argument form. Compact mode separates block elements with single
                    // line breaks.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        htmlSpannable = Html.fromHtml(getString(R.string.custom_dialog_alert_default_error_message_text), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        htmlSpannable = Html.fromHtml(getString(R.string.custom_dialog_alert_default_error_message_text));
                    }
                    // Copied into a SpannableStringBuilder so new spans can be attached, and the
                    // underline spans across the whole text are collected.
                    SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlSpannable);
                    UnderlineSpan[] underlines = strBuilder.getSpans(0, htmlSpannable.length(), UnderlineSpan.class);

                    // loop through all underlines
                    for (UnderlineSpan span : underlines) {
                        // Each ClickableSpan takes the same start, end and flags as its underline.
                        // The underline itself stays, so the text looks the same but now reacts to
                        // taps.
                        int start = strBuilder.getSpanStart(span);
                        int end = strBuilder.getSpanEnd(span);
                        int flags = strBuilder.getSpanFlags(span);
                        ClickableSpan myActivityLauncher = new ClickableSpan() {
                            public void onClick(View view) {
                                // ACTION_SEND with type message/rfc822 makes the chooser offer
                                // mail apps. The recipient is brand_app_support_url, and the
                                // subject is the support subject, a space, then the app name.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.brand_app_support_url)});
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.brand_app_support_subject)+ " " +
                                        getString(R.string.app_name));
                                intent.setType("message/rfc822");
                                startActivity(Intent.createChooser(intent, getString(R.string.brand_app_support_title)));
                            }
                        };
                        strBuilder.setSpan(myActivityLauncher, start, end, flags);
                    }
                    // LinkMovementMethod forwards taps to the ClickableSpans; without it the spans
                    // never receive clicks. The transparent highlight keeps the tapped range from
                    // being tinted.
                    message.setText(strBuilder);
                    message.setLinksClickable(true);
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                    message.setHighlightColor(Color.TRANSPARENT);

                    // OK is labelled dismiss and the listener reports DISMISS. Cancel is labelled
                    // retry and reports RETRY.
                    okButton.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    cancelButton.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                // Same buttons and events as GENERIC_ERROR, but with a plain no-internet message
                // and no mail link.
                case NO_INTERNET:
                    title.setVisibility(View.GONE);
                    message.setText(R.string.custom_dialog_alert_no_internet_message_text);
                    okButton.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    cancelButton.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                // CUSTOM_ERROR shows the caller's text as HTML with a single OK button.
                case CUSTOM_ERROR:
                    title.setVisibility(View.GONE);
                    String errorMessage = args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    // Legacy mode separates block elements with blank lines. A null argument keeps
                    // the default message set earlier.
                    if(errorMessage != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            message.setText(Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            message.setText(Html.fromHtml(errorMessage));
                        }
                    }
                    // With Cancel and the helper view gone, only OK remains, and the listener
                    // reports OK for this type.
                    okButton.setText(R.string.custom_dialog_alert_ok_button_text);
                    cancelButton.setVisibility(View.GONE);
                    colorButtonsHelper.setVisibility(View.GONE);
                    // Outside touches do not dismiss this dialog, so the user has to use OK or the
                    // back key.
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                // REQUEST_AUTHENTICATION uses the caller's text, or the default authentication
                // message when none is given.
                case REQUEST_AUTHENTICATION:
                    title.setText(R.string.custom_dialog_alert_request_authentication_title_text);

                    String authenticationRequestMessage = args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if(authenticationRequestMessage != null) {
                        message.setText(authenticationRequestMessage);
                    } else {
                        message.setText(R.string.custom_dialog_alert_request_authentication_message_text);
                    }
                    // Vertical list: button one reports SIGN_UP, button two SIGN_IN and button
                    // three CANCEL.
                    buttonsLayout.setVisibility(View.GONE);
                    buttonsVerticalLayout.setVisibility(View.VISIBLE);
                    Button signInButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    signInButton.setText(R.string.custom_dialog_alert_sign_in_button_text);
                    Button signUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    signUpButton.setText(R.string.custom_dialog_alert_sign_up_button_text);
                    signUpButton.setOnClickListener(listener);
                    signInButton.setOnClickListener(listener);
                    Button cancelButtonVertical = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelButtonVertical.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButtonVertical.setOnClickListener(listener);
                    break;
                // CHOOSE_PAYMENT_METHOD lists payment choices, and the optional rows depend on the
                // three flags and on gift card state.
                case CHOOSE_PAYMENT_METHOD:
                    title.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);
                    String choosePaymentMethodMessage = args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if(choosePaymentMethodMessage != null) {
                        message.setText(choosePaymentMethodMessage);
                    } else {
                        // Without caller text the message view is hidden entirely, not left at the
                        // default text.
                        message.setVisibility(View.GONE);
                    }
                    buttonsLayout.setVisibility(View.GONE);
                    buttonsVerticalLayout.setVisibility(View.VISIBLE);
                    Button googlePayButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    // Only the label depends on isGooglePayEnabled. Both labels report GOOGLE_PAY
                    // through vertical button one.
                    if(isGooglePayEnabled) {
                        googlePayButton.setText(R.string.custom_dialog_alert_google_pay_button_text);
                    } else {
                        googlePayButton.setText(R.string.custom_dialog_alert_google_pay_setup_button_text);
                    }
                    googlePayButton.setOnClickListener(listener);
                    // Vertical button two reports PAYMENT_METHOD.
                    Button payWithBraintreeButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    payWithBraintreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);
                    payWithBraintreeButton.setOnClickListener(listener);

                    // Pay-in-store row (button four, PAY_IN_STORE) and its divider appear only
                    // when payment is optional.
                    if(isPaymentOptional){
                        View payInStoreDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        Button payInStoreButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                        payInStoreButton.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButton.setOnClickListener(listener);
                        payInStoreButton.setVisibility(View.VISIBLE);
                        payInStoreDivider.setVisibility(View.VISIBLE);
                    }
                    
                    // Gift card rows. With a default card that has an identifier, rows five
                    // (MY_CARD) and six (OTHER_CARD) appear, but only if the gift card config
                    // exists, is active and a session exists. Without such a card, the same checks
                    // reveal row six alone. A default card with failing checks shows neither row.
                    if(!isFromGiftCard) {
                        AppConfigResponse giftCardConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().
                                getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null &&
                                OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                            if (giftCardConfigResponse != null && giftCardConfigResponse.getGiftCard() != null && giftCardConfigResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View payGiftCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                Button payGiftCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                                // The button title is taken from the config's title list at the
                                // index CommonUtils.getIndexForLocalization returns for the
                                // supported languages and the list size. A null list falls back to
                                // the fixed my-card label.
                                if (giftCardConfigResponse.getGiftCard().getGiftCardTitle() != null) {
                                    payGiftCardButton.setText(giftCardConfigResponse.getGiftCard().
                                            getGiftCardTitle().get(CommonUtils.getIndexForLocalization(giftCardConfigResponse.getLanguagesSupported(), giftCardConfigResponse.getGiftCard().getGiftCardTitle().size())));
                                } else {
                                    payGiftCardButton.setText(R.string.custom_dialog_alert_my_card_button_text);
                                }
                                payGiftCardButton.setOnClickListener(listener);
                                payGiftCardButton.setVisibility(View.VISIBLE);
                                payGiftCardDivider.setVisibility(View.VISIBLE);

                                // Row six reports OTHER_CARD and uses the fixed other-card label.
                                View payOtherCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                Button payOtherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                payOtherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                payOtherCardButton.setOnClickListener(listener);
                                payOtherCardButton.setVisibility(View.VISIBLE);
                                payOtherCardDivider.setVisibility(View.VISIBLE);
                            }
                        } else if (giftCardConfigResponse != null && giftCardConfigResponse.getGiftCard() != null && giftCardConfigResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            View payOtherCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                            Button payOtherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                            payOtherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                            payOtherCardButton.setOnClickListener(listener);
                            payOtherCardButton.setVisibility(View.VISIBLE);
                            payOtherCardDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    // Vertical button three is the cancel entry and reports CANCEL.
                    Button cancelButtonVertical1 = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelButtonVertical1.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButtonVertical1.setOnClickListener(listener);
                    break;
                // Same flow as CHOOSE_PAYMENT_METHOD, except button one (Google Pay) is hidden and
                // the branded layout can restyle the list.
                case CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY:
                    title.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);
                    String choosePaymentMethodMessageWithoutAndroid = args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if(choosePaymentMethodMessageWithoutAndroid != null) {
                        message.setText(choosePaymentMethodMessageWithoutAndroid);
                    } else {
                        message.setVisibility(View.GONE);
                    }
                    buttonsLayout.setVisibility(View.GONE);
                    buttonsVerticalLayout.setVisibility(View.VISIBLE);
                    Button googlePayButtonWithoutAndroidPay = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    googlePayButtonWithoutAndroidPay.setVisibility(View.GONE);
                    Button payWithBraintreeButtonWithoutAndroidPay = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    // All list buttons are looked up up front so the branded styling below applies
                    // to them before the flags decide which become visible.
                    Button payInStoreButtonAndroidPayDisabled = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                    Button payMyCardButtonAndroidPayDisabled = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                    Button payOtherCardButtonAndroidPayDisabled = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                    Button cancelButtonVertical1AndroidPayDisabled = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    // In the branded layout, buttons two, four, five and six are left-aligned with
                    // 50 px left padding, a 20 sp text size, a fixed text colour, and then the
                    // BUTTON text style.
                    boolean isFlyPieUIEnabled = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled();
                    if(isFlyPieUIEnabled){
                        payWithBraintreeButtonWithoutAndroidPay.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
                        payWithBraintreeButtonWithoutAndroidPay.setPadding(50,0,0,0);
                        payWithBraintreeButtonWithoutAndroidPay.setTextSize(20);
                        payWithBraintreeButtonWithoutAndroidPay.setTextColor(Color.parseColor("#262000"));
                        payInStoreButtonAndroidPayDisabled.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
                        payInStoreButtonAndroidPayDisabled.setPadding(50,0,0,0);
                        payInStoreButtonAndroidPayDisabled.setTextSize(20);
                        payInStoreButtonAndroidPayDisabled.setTextColor(Color.parseColor("#262000"));
                        payMyCardButtonAndroidPayDisabled.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
                        payMyCardButtonAndroidPayDisabled.setPadding(50,0,0,0);
                        payMyCardButtonAndroidPayDisabled.setTextSize(20);
                        payMyCardButtonAndroidPayDisabled.setTextColor(Color.parseColor("#262000"));
                        payOtherCardButtonAndroidPayDisabled.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
                        payOtherCardButtonAndroidPayDisabled.setPadding(50,0,0,0);
                        payOtherCardButtonAndroidPayDisabled.setTextSize(20);
                        payOtherCardButtonAndroidPayDisabled.setTextColor(Color.parseColor("#262000"));

                        // The cancel entry moves from button three to button seven: three is
                        // hidden and the variable is repointed. The text and listener set after
                        // this block therefore land on seven, which the listener maps to CANCEL
                        // just like three.
                        Button cancelButtonVertical1AndroidPayEnabledFlyPieUI = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_seven);
                        cancelButtonVertical1AndroidPayDisabled.setVisibility(View.GONE);
                        cancelButtonVertical1AndroidPayDisabled = cancelButtonVertical1AndroidPayEnabledFlyPieUI;
                        cancelButtonVertical1AndroidPayDisabled.setVisibility(View.VISIBLE);
                        CommonUtils.setTextViewStyle(getActivity(), payWithBraintreeButtonWithoutAndroidPay, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), payInStoreButtonAndroidPayDisabled, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), payMyCardButtonAndroidPayDisabled, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), payOtherCardButtonAndroidPayDisabled, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), cancelButtonVertical1AndroidPayEnabledFlyPieUI, TextViewUtils.TextViewTypes.BUTTON);
                    }
                    payWithBraintreeButtonWithoutAndroidPay.setText(R.string.custom_dialog_alert_brain_tree_button_text);
                    payWithBraintreeButtonWithoutAndroidPay.setOnClickListener(listener);

                    // Here the pay-in-store button is shown while divider four is set to GONE.
                    if(isPaymentOptional){
                        View payInStoreDividerAndroidPayDisabled = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        payInStoreButtonAndroidPayDisabled.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButtonAndroidPayDisabled.setOnClickListener(listener);
                        payInStoreButtonAndroidPayDisabled.setVisibility(View.VISIBLE);
                        payInStoreDividerAndroidPayDisabled.setVisibility(View.GONE);
                    }

                    // Same gift card decision as CHOOSE_PAYMENT_METHOD, applied to the buttons
                    // fetched earlier, so any branded styling carries over.
                    if(!isFromGiftCard) {
                        AppConfigResponse giftCardConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().
                                getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null &&
                                OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                            if (giftCardConfigResponse != null && giftCardConfigResponse.getGiftCard() != null && giftCardConfigResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View payGiftCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                if (giftCardConfigResponse.getGiftCard().getGiftCardTitle() != null) {
                                    payMyCardButtonAndroidPayDisabled.setText(giftCardConfigResponse.getGiftCard().
                                            getGiftCardTitle().get(CommonUtils.getIndexForLocalization(giftCardConfigResponse.getLanguagesSupported(), giftCardConfigResponse.getGiftCard().getGiftCardTitle().size())));
                                } else {
                                    payMyCardButtonAndroidPayDisabled.setText(R.string.custom_dialog_alert_my_card_button_text);
                                }
                                payMyCardButtonAndroidPayDisabled.setOnClickListener(listener);
                                payMyCardButtonAndroidPayDisabled.setVisibility(View.VISIBLE);
                                payGiftCardDivider.setVisibility(View.VISIBLE);

                                View payOtherCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                payOtherCardButtonAndroidPayDisabled.setText(R.string.custom_dialog_alert_other_card_button_text);
                                payOtherCardButtonAndroidPayDisabled.setOnClickListener(listener);
                                payOtherCardButtonAndroidPayDisabled.setVisibility(View.VISIBLE);
                                payOtherCardDivider.setVisibility(View.VISIBLE);
                            }
                        } else if (giftCardConfigResponse != null && giftCardConfigResponse.getGiftCard() != null && giftCardConfigResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            View payOtherCardDivider = (View) dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                            payOtherCardButtonAndroidPayDisabled.setText(R.string.custom_dialog_alert_other_card_button_text);
                            payOtherCardButtonAndroidPayDisabled.setOnClickListener(listener);
                            payOtherCardButtonAndroidPayDisabled.setVisibility(View.VISIBLE);
                            payOtherCardDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    // Labels and wires button three, or button seven when the branded layout
                    // swapped them above.
                    cancelButtonVertical1AndroidPayDisabled.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButtonVertical1AndroidPayDisabled.setOnClickListener(listener);
                    break;
                // PROFILE_IMAGE_UPLOAD has no message. Button two reports CAMERA, button one
                // GALLERY and button three CANCEL.
                case PROFILE_IMAGE_UPLOAD:
                    title.setText(R.string.profile_image_upload_dialog_title);
                    buttonsLayout.setVisibility(View.GONE);
                    buttonsVerticalLayout.setVisibility(View.VISIBLE);
                    message.setVisibility(View.GONE);
                    Button photoButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    photoButton.setText(R.string.use_camera_text);
                    photoButton.setOnClickListener(listener);
                    Button galleryButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    galleryButton.setText(R.string.choose_from_gallery_text);
                    galleryButton.setOnClickListener(listener);
                    Button cancelButtonVerticalUploadImage = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelButtonVerticalUploadImage.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButtonVerticalUploadImage.setOnClickListener(listener);
                    break;
                // NO_ITEM_ERROR puts the no label on OK and the yes label on Cancel. Cancel
                // reports SHOW_LOCATIONS, and OK falls through to DISMISS in the listener.
                case NO_ITEM_ERROR:
                    title.setVisibility(View.GONE);
                    message.setText(getResources().getString(R.string.item_not_available_message));
                    okButton.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    break;
                // DELETE_CREDIT_CARD puts yes on OK, which reports OK, and no on Cancel, which
                // reports CANCEL.
                case DELETE_CREDIT_CARD:
                    title.setVisibility(View.GONE);
                    message.setText(getResources().getString(R.string.credit_card_delete_message));
                    okButton.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    break;
                // GIFT_CARD_PAY needs a default gift card, because its identifier is read outside
                // the try block. The number is formatted by CommonUtils.getFormattedCardNo with a
                // space separator.
                case GIFT_CARD_PAY:
                    message.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    LinearLayout giftCardContainer = dialog.findViewById(R.id.custom_dialog_card_layout);
                    giftCardContainer.setVisibility(View.VISIBLE);
                    String giftCardNo = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier();
                    TextView giftCardNoTextView = (TextView) dialog.findViewById(R.id.custom_dialog_card_no);
                    giftCardNoTextView.setText(CommonUtils.getFormattedCardNo(giftCardNo, " "));
                    try {
                        // The pattern #0.00 always prints two decimals and at least one integer
                        // digit: 7.5 becomes 7.50 and 0.25 stays 0.25. The dollar sign is prefixed
                        // literally.
                        NumberFormat numberFormat = new DecimalFormat("#0.00");
                        double billAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
                        TextView totalTextView = (TextView) dialog.findViewById(R.id.custom_dialog_total);
                        totalTextView.setText("$" + numberFormat.format(billAmount));
                        // The balance arrives as a string. A null or non-numeric value throws here
                        // and ends in the catch block below.
                        double balanceAmount = Double.parseDouble(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardAccountBalance());
                        TextView balanceTextView = (TextView) dialog.findViewById(R.id.custom_dialog_card_balance);
                        balanceTextView.setText("$" + numberFormat.format(balanceAmount));
                        // Compares the unrounded doubles, and only a strictly larger bill counts
                        // as insufficient. A bill of 25.00 against a balance of 20.00 takes this
                        // branch, while 20.00 against 20.00 gets the confirmation.
                        if(billAmount > balanceAmount) {
                            title.setText(getResources().getString(R.string.alert_dialog_add_gift_card_insufficient_funds_title));
                            // Insufficient funds: button one reports OTHER_PAYMENT_OPTIONS, button
                            // two TOP_UP_GIFT_CARD and button three CANCEL.
                            buttonsLayout.setVisibility(View.GONE);
                            buttonsVerticalLayout.setVisibility(View.VISIBLE);
                            Button otherPaymentOptionsButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                            otherPaymentOptionsButton.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_other);
                            otherPaymentOptionsButton.setOnClickListener(listener);
                            Button topUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                            topUpButton.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_topup);
                            topUpButton.setOnClickListener(listener);
                            Button cancelButton1 = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                            cancelButton1.setText(R.string.custom_dialog_alert_cancel_button_text);
                            cancelButton1.setOnClickListener(listener);
                        } else {
                            // Enough balance: the horizontal OK reports OK and Cancel reports
                            // CANCEL.
                            title.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_title));
                            okButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_yes));
                            cancelButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_no));
                        }
                    } catch(Exception e) {
                        // Any exception inside the try lands here. Views set before the failure
                        // keep their values, so the total can already be shown when only the
                        // balance fails. OK is hidden, leaving Cancel, which reports CANCEL.
                        title.setText("ERROR");
                        okButton.setVisibility(View.GONE);
                        cancelButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_no));
                    }
                    break;
                // CANCEL_ORDER: OK reports OK and Cancel reports CANCEL.
                case CANCEL_ORDER:
                    title.setVisibility(View.GONE);
                    message.setText(getResources().getString(R.string.order_cancel_message));
                    okButton.setText(getResources().getString(R.string.custom_alert_dialog_cancel_button));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_stay_button));
                    break;
                // USE_OFFER: OK reports OK and Cancel reports CANCEL.
                case USE_OFFER:
                    title.setVisibility(View.GONE);
                    message.setText(getResources().getString(R.string.use_offer_message));
                    okButton.setText(getResources().getString(R.string.user_offer_dialog_yes_button));
                    cancelButton.setText(getResources().getString(R.string.user_offer_dialog_no_button));
                    break;
                // EASY_ORDER shows the argument text directly with no fallback. In the listener
                // its OK reports DISMISS and its Cancel reports RETRY.
                case EASY_ORDER:
                    title.setVisibility(View.GONE);
                    String easyOrderMessage = args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    message.setText(easyOrderMessage);
                    okButton.setText(R.string.button_text_yes);
                    cancelButton.setText(R.string.button_text_no);
                    break;
            }
        }
        return dialog;
    }

    /**
     * Field initialisers run during construction, so this listener exists before onCreateDialog
     * wires it to the buttons. Each click first dismisses, then picks an event by view id and then
     * by type. Id and type pairs with no branch only dismiss.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // OK reports OK for DELETE_CREDIT_CARD, CANCEL_ORDER, USE_OFFER and GIFT_CARD_PAY.
            if(v.getId() == R.id.custom_dialog_button_ok) {
                if(customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if(customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.DISMISS, customAlertDialogType);
                    }
                }else if(customAlertDialogType != CustomAlertDialogType.EASY_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }

                } else {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_button_cancel) {
                // Cancel on NO_ITEM_ERROR carries the yes label and reports SHOW_LOCATIONS.
                if(customAlertDialogType == CustomAlertDialogType.NO_ITEM_ERROR) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SHOW_LOCATIONS, customAlertDialogType);
                    }
                }else if(customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    // DELETE_CREDIT_CARD, CANCEL_ORDER, USE_OFFER and GIFT_CARD_PAY report CANCEL.
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if(customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.RETRY, customAlertDialogType);
                    }
                }else if(customAlertDialogType != CustomAlertDialogType.EASY_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_one) {
                if(customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_UP, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GOOGLE_PAY, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GALLERY, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_PAYMENT_OPTIONS, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_two) {
                if(customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_IN, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAYMENT_METHOD, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CAMERA, customAlertDialogType);
                    }
                } else if(customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.TOP_UP_GIFT_CARD, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_four) {
                if(customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAY_IN_STORE, customAlertDialogType);
                    }
                }
            }
                else if(v.getId() == R.id.custom_dialog_vertical_layout_button_five) {
                if(customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.MY_CARD, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_six) {
                if(customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_CARD, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_three) {
                if(customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD 
                || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY || customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD 
                || customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            } else if(v.getId() == R.id.custom_dialog_vertical_layout_button_seven) {
                if(customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD 
                || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY || customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD
                || customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if(customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            }
        }
    };
}
