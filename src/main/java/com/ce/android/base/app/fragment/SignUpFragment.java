/*
 * Drives the account registration screen. onCreateView inflates one of two layouts, binds
 * UserSignUpService, and shows, hides or pre-fills fields according to the brand configuration and
 * whether the fragment runs in ORDER_AUTHENTICATION mode. A tap on the sign-up button runs
 * isSignInDataValid, then either verifyAccessCode (whose success listener validates again and
 * calls signUp) or signUp directly; signUp builds a SignUpRequest with extended attributes and an
 * optional reCAPTCHA token. Results come back through the UserSignUpListener callbacks, which
 * either move on (to sign-in or to the host listener) or show an alert whose Retry repeats the
 * failed step, chosen by the isSignUpError and isVerifyAccessCodeError flags. Date of birth, birth
 * month and their fields live in static members shared with the static DatePickerFragment, so
 * onDestroy resets them.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.SMSMessagingTermsOfUseActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;
import com.ce.sdk.services.user.VerifyAccessCodeListener;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * SignUp Fragment for Sign Up screen.
 * {@link IncentivioAplication}
 * 
 */

public class SignUpFragment extends BaseFragment implements View.OnClickListener,
        UserSignUpListener {

    /**
     * Tag to be used while logging or identifying calls
     */
    public static final String SIGN_UP_FRG_TAG = "SignUpFragment";

    
    /** The Constant EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS. */
    public static final String EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS = "extras_sign_up_frg_order_address";

    /**
     * The Constant EXTRAS_SIGN_UP_FRG_ORDER_APT.
     */

    public static final String EXTRAS_SIGN_UP_FRG_ORDER_APT = "extras_sign_up_frg_order_apt";
    private static final String TAG = "SignUpFragment";

    /**
     * UI elements
     */
    private static EditText dobEditText;
    /**
     * Static, like dobEditText above, which the static DatePickerFragment reads and writes.
     * onCreateView assigns only one of the two, depending on isSelectBirthMonthEnabled. onDestroy
     * nulls both so a later instance never touches views from a destroyed layout.
     */
    private static EditText dobMonthEditText;
    /**
     * Several of these are assigned only when the layout has the view or a brand flag enables the
     * feature, for example referral, access code and option one. They stay null otherwise, which
     * is why most readers below test for null before use.
     */
    private EditText favoriteMovieQuoteEditText,
            emailEditText, passwordEditText, firstNameEditText,
            favoriteMovieEditText, lastNameEditText, confirmPasswordEditText,
            optionalGenderEditText, referralCodeEditText, postalCodeEditText,
            accessCodeEditText, optionOneEditText, phoneNumberMaskedEditText;
    /**
     * Used only when the brand makes gender required: getGenderSelected maps unchecked to MALE and
     * checked to FEMALE. Otherwise onCreateView hides it and optionalGenderEditText takes its
     * place.
     */
    private Switch genderSwitch;
    private LinearLayout referralCodeLinearLayout, postalCodeLinearLayout,
            accessCodeLinearLayout, categoryListLinearLayout,
            optionOneLinearLayout;
    /**
     * emailSubscribeCheckBox and smsMessagingCheckBox are looked up only when their brand flags
     * are on. Every reader, including the terms click handlers and onActivityResult, therefore
     * guards them against null.
     */
    private CheckBox termsOfUseCheckBox, emailSubscribeCheckBox,
            barDisplayCheckBox, smsMessagingCheckBox, categoryListOptionOneCheckBox,
            categoryListOptionTwoCheckBox, categoryListOptionThreeCheckBox,
            categoryListOptionFourCheckBox, categoryListOptionFiveCheckBox;
    private TextView termsOfUse, emailSubscribe, emailSubscribeYesLable,
            barDisplayYesLable, barDisplay, smsMessagingTermsOfUse;
    private Button signUpButton;
    /**
     * Root scroll view of the form; isSignInDataValid scrolls it to its bottom edge whenever any
     * check fails.
     */
    private ScrollView parentLayout;

    /**
     * Dialog to display progress bar.
     */
    private ProgressDialog progressDialog = null;
    /**
     * {@link IncentivioAplication} instance
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication
            .getIncentivioAplicationInstance();

    /**
     * Date Picker Fragment
     */
    private DatePickerFragment datePickerFragment;

    /**
     * Service to handle sign up process
     */
    private UserSignUpService userSignUpService;

    /**
     * Connection instance to get UserSignUpService object
     */
    private ServiceConnection userSignUpServiceConnection = new ServiceConnection() {

        // Runs asynchronously some time after bindService in onCreateView, so userSignUpService is
        // null until then. Registering the fragment as listener routes onSignUpSuccess and
        // onSignUpError back here.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the SDK's LocalBinder, whose getService returns the service
            // instance living in the same process.
            userSignUpService = (UserSignUpService) ((LocalBinder) service)
                    .getService();
            if (userSignUpService != null) {
                userSignUpService.setUserSignUpListener(SignUpFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, verifyAccessCode skips its request until the service
            // connects again.
            userSignUpService = null;
        }

    };
    /**
     * Flag to mark sign up error
     */
    private boolean isSignUpError = false;
    /**
     * Flag to mark verify access code error
     */
    private boolean isVerifyAccessCodeError = false;
    /**
     * String to save DOB
     */
    private static String dateOfBirth = "";
    /**
     * String to save Month selected
     */
    private static String birthMonth = "";

    /**
     * Flag to mark if {@link #getString(R.string.dob_optional_selection_i_d_rather_not_say_text)} selected for
     * DOB. This is introduced as this text appears in the optional field and it needs to be excluded while forming
     * the request.
     */
    private static boolean isIdRatherNotSaySelectedForDOB = false;

    /**
     * Flag to mark if {@link #getString(R.string.gender_optional_selection_i_d_rather_not_say_text)} selected
     * for Gender. This is introduced as this text appears in the optional field and it needs to be excluded while
     * forming the request.
     */
    private boolean isIdRatherNotSaySelectedForGender = false;


    /**
     * Used only in ORDER_AUTHENTICATION mode. For delivery orders they are pre-filled from the
     * arguments and locked; for other order types they are hidden.
     */
    private EditText addressEditText, aptSuiteEditText;
    /**
     * Copied from the EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS and EXTRAS_SIGN_UP_FRG_ORDER_APT argument
     * entries when present.
     */
    private String addreFromDelivery, aptFromDelivery;
    /**
     * Taken from OrderManager, not from the arguments, and read only when the fragment has
     * arguments.
     */
    private OrdersBaseFragment.OrderType orderType;
    private LinearLayout orderAdditionalValuesLinearLayout;
    /**
     * Application context captured in onCreateView and used for styling views; being
     * application-scoped, it does not tie the static field to one activity.
     */
    private static Context appContext;

    /**
     * Listener to handle events triggered by pressing buttons in
     * {@link CustomAlertDialog}
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        // One listener is shared by every alert this fragment raises. The two error flags, not the
        // dialog type, decide what Retry repeats.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType dialogType) {
            // Do not display anything on CUSTOM ERROR
            if (dialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                // Returning early means no button on a server-message alert triggers a retry. This
                // includes the invalid access code alert, which is raised as CUSTOM_ERROR.
                return;
            }

            // Handle button clicks for other alert dialogs
            switch (buttonEvent) {

            // Sign-up failure takes precedence: if both flags are set, only the sign-up is
            // retried.
            case RETRY:
                Log.v(TAG, "Custom Alert Dialog retry clicked.");
                // Validation runs again before the retry because the user may have edited the form
                // while the alert was open.
                if (isSignUpError) {
                    if (isSignInDataValid())
                        signUp();
                } else if (isVerifyAccessCodeError) {
                    // A successful verification chains into signUp through
                    // verifyAccessCodeListener, so this retry can end in a full sign-up.
                    verifyAccessCode();
                }
                break;

            // DISMISS only logs and falls through to default. The error flags stay set until a
            // later success clears them.
            case DISMISS:
                Log.v(TAG, "Custom Alert Dialog dismissed.");

            default:
                break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in onCreate, before the view exists, so the asynchronous handle has time to
        // arrive. If it has not arrived when the user submits, signUp sends the request without a
        // token.
        initRecaptcha();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View returnView = ((IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) ? inflater.inflate(
                R.layout.sign_up_card, container, false) : 
                    inflater.inflate(R.layout.sign_up, container, false));
        // The layout above depends on the brand theme name: CARD, compared ignoring case, selects
        // sign_up_card and anything else selects sign_up. Views dereferenced below without a null
        // check must exist in both.
        Log.d(TAG, "Creating Sign-Up View.");

        parentLayout = (ScrollView) returnView.findViewById(R.id.signUpRootView);

        CommonUtils.setupSurface(parentLayout,getActivity());

        // The service is bound through the activity, and BIND_AUTO_CREATE creates it if it is not
        // running. onDestroy unbinds through the same activity.
        Intent serviceIntent = new Intent(getActivity().getApplicationContext(),
                UserSignUpService.class);
        getActivity().bindService(serviceIntent, userSignUpServiceConnection,
                Context.BIND_AUTO_CREATE);
        // The Context for the whole application
        appContext = getActivity().getApplicationContext();

        // Initialize UI elements
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isSelectBirthMonthEnabled()) {
            // Only one of the two birth-date inputs is set up: the month picker when birth-month
            // selection is enabled, otherwise the full date field. The other static stays null,
            // which clearErrorText and getExtendedAttributes rely on by checking the same flag.
            LinearLayout birthMonthLinerLayout = (LinearLayout) returnView
                    .findViewById(R.id.dob_month_layout);
            birthMonthLinerLayout.setVisibility(View.VISIBLE);
            dobMonthEditText = (EditText) returnView.findViewById(R.id.dob_month);
            if (dobMonthEditText != null)
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),dobMonthEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
            dobEditText = (EditText) returnView.findViewById(R.id.dob);
            if (dobEditText != null)
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),dobEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        termsOfUseCheckBox = (CheckBox) returnView.findViewById(R.id.termsAndCondition);
        termsOfUseCheckBox.setContentDescription(getString(R.string.accessibility_terms));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),termsOfUseCheckBox, TextViewUtils.TextViewTypes.LABELS);
        firstNameEditText = (EditText) returnView.findViewById(R.id.firstName);
        if (firstNameEditText != null)
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        lastNameEditText = (EditText) returnView.findViewById(R.id.lastName);
        if (lastNameEditText != null)
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        favoriteMovieEditText = (EditText) returnView
                .findViewById(R.id.sign_up_favorite_movie_value);
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),favoriteMovieEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // Caps the typed length at the integer resource extended_attributes_text_length. Both
            // movie values travel to the server as extended attributes.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getActivity()
                    .getResources().getInteger(
                            R.integer.extended_attributes_text_length));
            favoriteMovieEditText.setFilters(filterArray);
        }

        favoriteMovieQuoteEditText = (EditText) returnView
                .findViewById(R.id.sign_up_favorite_movie_quote_value);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),favoriteMovieQuoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getActivity()
                    .getResources().getInteger(
                            R.integer.extended_attributes_text_length));
            favoriteMovieQuoteEditText.setFilters(filterArray);
        }
        barDisplayCheckBox = (CheckBox) returnView.findViewById(R.id.barDisplayCheckBox);
        // Starts checked. getExtendedAttributes reads it only when isMovieDetailsRequired is on.
        barDisplayCheckBox.setChecked(true);
        barDisplayCheckBox.setContentDescription(getString(R.string.accessibility_emailsub));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),barDisplayCheckBox, TextViewUtils.TextViewTypes.LABELS);
        /*
         * If this is required in SignUp screen then remove below conditional if.*/
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            // Looked up only when the brand requires the subscription choice. Its state becomes
            // the email subscribe attribute in getExtendedAttributes.
            emailSubscribeCheckBox = (CheckBox) returnView.findViewById(R.id.emailSubscribeCheckBox);

            emailSubscribeCheckBox.setContentDescription(getString(R.string.accessibility_emailsub));
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailSubscribeCheckBox, TextViewUtils.TextViewTypes.LABELS);
        }
        /*
         * If this is required in SignUp screen then remove below conditional if.*/
        if (incentivioAplication.getBrand().isSMSMessagingTermsOfUseEnabled()) {
            // Looked up only when SMS messaging terms are enabled. Its state becomes a TRUE or
            // FALSE attribute, and it is passed to and from the terms screens.
            smsMessagingCheckBox = (CheckBox) returnView.findViewById(R.id.smsMessageCheckBox);
            smsMessagingCheckBox.setContentDescription(getString(R.string.accessibility_smsmessaging));
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),smsMessagingCheckBox, TextViewUtils.TextViewTypes.LABELS);
        }

        phoneNumberMaskedEditText = (EditText) returnView.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
        if (phoneNumberMaskedEditText != null) {
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The mask holds ten digits: typing 5551234567 displays (555) 123-4567. getPhoneNumber
            // strips the formatting back to digits, so the value callback is left empty.
            final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                    "([000]) [000]-[0000]",
                    true,
                    phoneNumberMaskedEditText,
                    null,
                    new MaskedTextChangedListener.ValueListener() {
                        @Override
                        public void onTextChanged(boolean maskFilled, String extractedValue) {  }
                    }

            );
            phoneNumberMaskedEditText.addTextChangedListener(listener);
            // The same listener is registered both as text watcher and as focus listener.
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
        }

        // In order authentication, first and last name become mandatory. The hints gain an
        // asterisk and the accessibility text says so, matching the extra checks in
        // isSignInDataValid for this mode.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            phoneNumberMaskedEditText.setVisibility(View.VISIBLE);
            firstNameEditText.setHint(getActivity().getResources().getString(R.string.sign_up_first_name_caption) + " *");
            lastNameEditText.setHint(getActivity().getResources().getString(R.string.sign_up_last_name_caption) + " *");

            CommonUtils.setContentDescriptionWithOutHint(lastNameEditText,
                    getString(R.string.accessibilty_lastname_mandatory),
                    getActivity());

            CommonUtils.setContentDescriptionWithOutHint(firstNameEditText,
                    getString(R.string.accessibility_fistname_mandatory),
                    getActivity());

            if ((phoneNumberMaskedEditText != null)) {
                phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));
            }
            
        }

        emailEditText = (EditText) returnView.findViewById(R.id.email);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        genderSwitch = (Switch) returnView.findViewById(R.id.gender);
        
        LinearLayout genderLayout = null;
        // The gender layout and text field may be missing from the inflated layout or from the R
        // class. Both catches only log, leaving the fields null for the later null checks.
        try{
            genderLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_fragment_gender_layout);
            optionalGenderEditText = (EditText) returnView
                    .findViewById(R.id.sign_up_fragment_edit_text_gender);
            if (optionalGenderEditText != null){
                CommonUtils.setTextViewStyle(appContext, optionalGenderEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            }
        }catch(Exception e){
            Log.v(TAG, "[Exception]Exception Occurred:" + e.getMessage());
        }catch(NoSuchFieldError e){
            Log.v(TAG, "[NoSuchFieldError]Exception Occurred:" + e.getMessage());
        }
        passwordEditText = (EditText) returnView.findViewById(R.id.password);
        CommonUtils.setTextViewStyle(appContext, passwordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        confirmPasswordEditText = (EditText) returnView
                .findViewById(R.id.confirmPassword);
        CommonUtils.setTextViewStyle(appContext, confirmPasswordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        termsOfUse = (TextView) returnView.findViewById(R.id.termOfUse);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),termsOfUse, TextViewUtils.TextViewTypes.LABELS);
        barDisplay = (TextView) returnView.findViewById(R.id.barDisplayLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),barDisplay, TextViewUtils.TextViewTypes.LABELS);
        barDisplayYesLable = (TextView) returnView.findViewById(R.id.barDisplayCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),barDisplayYesLable, TextViewUtils.TextViewTypes.LABELS);

        emailSubscribe = (TextView) returnView.findViewById(R.id.emailSubscribeLable);
        emailSubscribe
                .setText(getResources()
                        .getString(
                                R.string.sign_up_email_subscribe_label_caption,
                                getResources().getString(R.string.app_name)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailSubscribe, TextViewUtils.TextViewTypes.LABELS);
        emailSubscribeYesLable = (TextView) returnView.findViewById(R.id.emailSubscribeCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),emailSubscribeYesLable, TextViewUtils.TextViewTypes.LABELS);

        smsMessagingTermsOfUse = (TextView) returnView.findViewById(R.id.smsMessageLabel);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),smsMessagingTermsOfUse, TextViewUtils.TextViewTypes.LABELS);
        // The SMS caption is HTML from a string resource with the app name substituted, so styling
        // in the resource renders in the TextView.
        smsMessagingTermsOfUse.setText(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
        smsMessagingTermsOfUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On tap, the same caption is rebuilt as a Spannable and highlighted from the
                // offset in sms_termsofuse_span_text_start_position to the end, as visual feedback
                // for the press.
                Spannable spannable = (Spannable) Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
                int startIndex = Integer.parseInt(getString(R.string.sms_termsofuse_span_text_start_position));
                spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), startIndex, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                smsMessagingTermsOfUse.setText(spannable);
                // Clicking stays disabled until onActivityResult restores the caption, so a second
                // tap cannot launch the terms screen twice.
                smsMessagingTermsOfUse.setClickable(false);
                Intent customToUIntent = new Intent(getActivity(), SMSMessagingTermsOfUseActivity.class);
                // The current checkbox states are sent under the same extra keys onActivityResult
                // reads back, so the user can change them on the terms screen. The email and SMS
                // states are sent only when those boxes exist.
                customToUIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                if(emailSubscribeCheckBox!=null)
                customToUIntent.putExtra("es_key_is_checked", emailSubscribeCheckBox.isChecked());
                if(smsMessagingCheckBox!=null)
                customToUIntent.putExtra("sm_key_is_checked", smsMessagingCheckBox.isChecked());
                // Both terms links use request code 8448, the only code onActivityResult handles.
                // The overridden startActivityForResult adds the transition animation.
                startActivityForResult(customToUIntent, 8448);
            }
        });
        
        signUpButton = (Button) returnView.findViewById(R.id.sighUpButton);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),signUpButton, TextViewUtils.TextViewTypes.BUTTON);
        // onClick identifies this button by reference, not by id, so the field must hold the same
        // view that carries the listener.
        signUpButton.setOnClickListener(this);
        if(incentivioAplication.getBrand().isSignUpHelpTextAvailable()){
        TextView textView = (TextView) returnView.findViewById(R.id.brand_level_text);
            if (textView != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),textView,
                        TextViewUtils.TextViewTypes.LABELS);
            }
        }
        LinearLayout mainLinearLayout = (LinearLayout) returnView
                .findViewById(R.id.sign_up_main_linear_layout);
        mainLinearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the form background takes focus from the confirm password field.
                // Returning false lets the touch reach other handlers, so scrolling still works.
                confirmPasswordEditText.clearFocus();
                return false;
            }
        });

        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
        termsOfUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Spannable spannable = (Spannable) Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                // The terms highlight starts at the offset in span_text_start_position rather than
                // 0, so only the trailing part of the caption is coloured.
                int startIndex = Integer.parseInt(getString(R.string.span_text_start_position));
                spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), startIndex, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsOfUse.setText(spannable);
                termsOfUse.setClickable(false);
                Intent customToUIntent = new Intent(getActivity(), TermsOfUseActivity.class);
                customToUIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                if(emailSubscribeCheckBox!=null)
                customToUIntent.putExtra("es_key_is_checked", emailSubscribeCheckBox.isChecked());
                if(smsMessagingCheckBox!=null)
                customToUIntent.putExtra("sm_key_is_checked", smsMessagingCheckBox.isChecked());
                startActivityForResult(customToUIntent, 8448);
            }
        });
        termsOfUseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Checking the box removes the error that validation sets for unaccepted terms.
                // Unchecking sets no error until the next validation.
                if (isChecked){
                    termsOfUseCheckBox.setError(null);
                }
            }
        });

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null) {
                // The date field is made non-focusable but clickable, so no keyboard appears and a
                // tap reaches onClick, which opens the month dialog or the date picker.
                dobMonthEditText.setFocusable(false);
                dobMonthEditText.setClickable(true);
                dobMonthEditText.setOnClickListener(this);
            }
        } else {
            if (dobEditText != null) {
                dobEditText.setFocusable(false);
                dobEditText.setClickable(true);
                dobEditText.setOnClickListener(this);
            }

        }

        final TextView linkToSignInScreen = (TextView) returnView
                .findViewById(R.id.sign_up_link_to_sign_in);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),linkToSignInScreen, TextViewUtils.TextViewTypes.LINKS);
        if (linkToSignInScreen != null) {
            linkToSignInScreen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Highlights the whole caption, disables the link so repeated taps cannot
                    // request the fragment twice, and asks the host to load sign-in. With no host
                    // listener, the tap only highlights.
                    Spannable spannable = (Spannable) Spannable.Factory
                            .getInstance().newSpannable(
                                    Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
                    spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0,
                            spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToSignInScreen.setText(spannable);
                    linkToSignInScreen.setClickable(false);
                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                    }
                }
            });
        }

        final TextView linkToResetPasswordScreen = (TextView) returnView
                .findViewById(R.id.sign_up_link_to_reset_password_link);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),linkToResetPasswordScreen, TextViewUtils.TextViewTypes.LINKS);
        if (linkToResetPasswordScreen != null) {
            linkToResetPasswordScreen.setText(Html.fromHtml(
                    getString(R.string.link_to_request_password_reset_fragment_text)
                    ));
            linkToResetPasswordScreen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same pattern as the sign-in link: highlight the whole caption, disable
                    // further taps, then ask the host for the forgot-password screen.
                    Spannable spannable = (Spannable) Spannable.Factory.getInstance()
                            .newSpannable(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
                    spannable.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0,
                            spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToResetPasswordScreen.setText(spannable);
                    linkToResetPasswordScreen.setClickable(false);
                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD);
                    }
                }
            });
        }

        // Under the DEFAULT login flow the sign-in link is hidden; in that flow onSignUpSuccess
        // itself opens SignInActivity. Other flows show the HTML caption.
        if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT){
            if (linkToSignInScreen != null) {
                linkToSignInScreen.setVisibility(View.GONE);
            }
        }
        else{
        	if (linkToSignInScreen != null) {
                linkToSignInScreen.setText(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
            }
        }


        /** Referral code linear layout */
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            // Shown only when the referral program is on. Otherwise referralCodeEditText stays
            // null and getReferralCode returns null.
            referralCodeLinearLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_layout_referral_code);
            referralCodeLinearLayout.setVisibility(View.VISIBLE);
            referralCodeEditText = (EditText) returnView
                    .findViewById(R.id.sign_up_referral_code_value);
            CommonUtils.setTextViewStyle(appContext, referralCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
        	try {
				// NoSuchFieldError is what the runtime raises if the R id field referenced here is
				// absent from the linked R class. Catching it lets layouts without this section
				// still load.
				referralCodeLinearLayout = (LinearLayout) returnView
				        .findViewById(R.id.sign_up_layout_referral_code);
				referralCodeLinearLayout.setVisibility(View.GONE);
			} catch (NoSuchFieldError e) {
				Log.d(TAG, "Exception Occurred: " + e.getMessage());
			}
        }

        /** Postal code linear layout */
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            postalCodeLinearLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_layout_postal_code);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
            postalCodeEditText = (EditText) returnView
                    .findViewById(R.id.sign_up_postal_code_value);
            // A mandatory postal code changes only the hint here. isSignInDataValid enforces the
            // empty check, and a non-empty value must pass Validator.isValidPostalCode either way.
            if (incentivioAplication.getBrand().isPostalCodeMandatory()) {
                postalCodeEditText
                        .setHint(R.string.sign_up_postal_code_label_caption_required);
            }
            CommonUtils.setTextViewStyle(appContext,postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
        	try {
				postalCodeLinearLayout = (LinearLayout) returnView
                        .findViewById(R.id.sign_up_layout_postal_code);
				if (postalCodeLinearLayout != null) {
					postalCodeLinearLayout.setVisibility(View.GONE);
				}
			} catch (NoSuchFieldError e) {
				Log.d(TAG, "Exception Occurred: " + e.getMessage());
			}
           
        }
        /** Access code linear layout */
        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            // Shown only when access codes are required. isSignInDataValid then requires it to be
            // non-blank, and onClick sends it to verifyAccessCode before any sign-up.
            accessCodeLinearLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_layout_access_code);
            accessCodeLinearLayout.setVisibility(View.VISIBLE);
            accessCodeEditText = (EditText) returnView
                    .findViewById(R.id.sign_up_access_code_value);
            CommonUtils.setTextViewStyle(appContext,accessCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
        	try {
				accessCodeLinearLayout = (LinearLayout) returnView
		                .findViewById(R.id.sign_up_layout_access_code);
				if (accessCodeLinearLayout!=null) {
					accessCodeLinearLayout.setVisibility(View.GONE);
				}
			} catch (NoSuchFieldError e) {
				Log.d(TAG, "Exception Occurred: " + e.getMessage());
			}
            
        }

        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            // The five category checkboxes and the option-one text field appear together.
            // getExtendedAttributes turns them into two attributes: the option-one value and a
            // list of checked categories.
            categoryListLinearLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_layout_option_category_list);
            categoryListLinearLayout.setVisibility(View.VISIBLE);
            TextView optionCategoryListLabelValueTextView = (TextView) returnView
                    .findViewById(R.id.sign_up_option_category_list_label);
            CommonUtils.setTextViewStyle(appContext,optionCategoryListLabelValueTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionOneCheckBox = (CheckBox) returnView
                    .findViewById(R.id.sign_up_option_category_list_option_one);
            CommonUtils.setTextViewStyle(appContext,categoryListOptionOneCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionTwoCheckBox = (CheckBox) returnView
                    .findViewById(R.id.sign_up_option_category_list_option_two);
            CommonUtils.setTextViewStyle(appContext,categoryListOptionTwoCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionThreeCheckBox = (CheckBox) returnView
                    .findViewById(R.id.sign_up_option_category_list_option_three);
            CommonUtils.setTextViewStyle(appContext,categoryListOptionThreeCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionFourCheckBox = (CheckBox) returnView
                    .findViewById(R.id.sign_up_option_category_list_option_four);
            CommonUtils.setTextViewStyle(appContext,categoryListOptionFourCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            categoryListOptionFiveCheckBox = (CheckBox) returnView
                    .findViewById(R.id.sign_up_option_category_list_option_five);
            CommonUtils.setTextViewStyle(appContext,categoryListOptionFiveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            optionOneLinearLayout = (LinearLayout) returnView
                    .findViewById(R.id.sign_up_layout_option_one);
            optionOneLinearLayout.setVisibility(View.VISIBLE);
            optionOneEditText = (EditText) returnView
                    .findViewById(R.id.sign_up_layout_option_one_value);
            CommonUtils.setTextViewStyle(appContext,optionOneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        } else {
        	try {
				categoryListLinearLayout = (LinearLayout) returnView
				        .findViewById(R.id.sign_up_layout_option_category_list);
				if (categoryListLinearLayout != null) {
					categoryListLinearLayout.setVisibility(View.GONE);
				}
				optionOneLinearLayout = (LinearLayout) returnView
				        .findViewById(R.id.sign_up_layout_option_one);
				if (optionOneLinearLayout != null) {
					optionOneLinearLayout.setVisibility(View.GONE);
				}
			} catch (NoSuchFieldError e) {
				Log.d(TAG, "Exception Occurred: " + e.getMessage());
			}
            
        }

        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            // In order authentication the extra order section is shown, and the phone field is set
            // up as mandatory with its accessibility text. This matches the ten-digit check
            // isSignInDataValid applies in this mode.
            orderAdditionalValuesLinearLayout = (LinearLayout) returnView.findViewById(R.id.fragment_sign_up_additional_order_items_layout);
            orderAdditionalValuesLinearLayout.setVisibility(View.VISIBLE);
            phoneNumberMaskedEditText = (EditText) returnView.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                    "([000]) [000]-[0000]",
                    true,
                    phoneNumberMaskedEditText,
                    null,
                    new MaskedTextChangedListener.ValueListener() {
                        @Override
                        public void onTextChanged(boolean maskFilled, String extractedValue) {  }
                    }

            );
            phoneNumberMaskedEditText.addTextChangedListener(listener);
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text);
            CommonUtils.setContentDescriptionWithOutHint(phoneNumberMaskedEditText,
                    getString(R.string.accessibility_phone_mandatory),
                    getActivity());

            addressEditText = (EditText) returnView.findViewById(R.id.fragment_sign_up_address_edit_text);
            CommonUtils.setTextViewStyle(appContext, addressEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            aptSuiteEditText = (EditText) returnView.findViewById(R.id.fragment_sign_up_apt_suite_edit_text);
            CommonUtils.setTextViewStyle(appContext, aptSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

            TextView signUpOrTextView = (TextView) returnView.findViewById(R.id.sign_up_or_text);
            Bundle bundle = getArguments();
            // Without arguments, the address fields keep their layout defaults. For a delivery
            // order, a non-empty address or apartment from the arguments is shown and disabled so
            // it cannot be edited. For any other order type both fields are hidden.
            if (bundle != null) {
                orderType = OrderManager.getOrderManagerInstance().getOrderType();
                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS)) {
                        addreFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS);
                        if (addreFromDelivery != null && !addreFromDelivery.equals("")) {
                            addressEditText.setText(addreFromDelivery);
                            addressEditText.setEnabled(false);
                        }
                    }

                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_APT)) {
                        aptFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_APT);
                        if (aptFromDelivery != null && !aptFromDelivery.equals("")) {
                            aptSuiteEditText.setText(aptFromDelivery);
                            aptSuiteEditText.setEnabled(false);
                        }
                    }
                } else {
                        addressEditText.setVisibility(View.GONE);
                        aptSuiteEditText.setVisibility(View.GONE);
                }

            }



        }
        else {
        	try {
				phoneNumberMaskedEditText = (EditText) returnView
		                .findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

				if (phoneNumberMaskedEditText!=null) {
					CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
					phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
					// Outside order authentication, isPhoneNumberRequired only chooses the hint
					// and accessibility text here. isSignInDataValid applies the matching
					// ten-digit rule, and the field may be left empty when the number is optional.
					if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
		                phoneNumberMaskedEditText
		                        .setHint(R.string.sign_up_phone_number_hint_text_required);
		                CommonUtils.setContentDescriptionWithOutHint(phoneNumberMaskedEditText,
		                        getString(R.string.accessibility_phone_loyalty_mandatory),
		                        getActivity());

		            } else {
		                phoneNumberMaskedEditText
		                        .setHint(R.string.sign_up_phone_number_hint_text_optional);
		            }
					final MaskedTextChangedListener listener = new MaskedTextChangedListener(
	                        "([000]) [000]-[0000]",
	                        true,
	                        phoneNumberMaskedEditText,
	                        null,
	                        new MaskedTextChangedListener.ValueListener() {
	                            @Override
	                            public void onTextChanged(boolean maskFilled, String extractedValue) {  }
	                        }

	                );
					phoneNumberMaskedEditText.addTextChangedListener(listener);
					phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
				}
			} catch (NoSuchFieldError e) {
				Log.v(TAG, "Exception");
				e.printStackTrace();
			}
           
        }


        // When gender is optional, the switch is replaced by a read-only text field whose taps
        // open openGenderSelectionDialog. When gender is required, the switch stays and the
        // optional layout keeps its visibility from the layout.
        if (!IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isGenderRequired()) {
            if (genderSwitch != null) {
                genderSwitch.setVisibility(View.GONE);
            }
            if (genderLayout != null)
                genderLayout.setVisibility(View.VISIBLE);
            if (optionalGenderEditText != null) {
                optionalGenderEditText.setFocusable(false);
                optionalGenderEditText.setClickable(true);
                optionalGenderEditText.setOnClickListener(this);
            }
        }

        CommonUtils.setContentDescriptionWithOutHint(emailEditText,
                getString(R.string.accessability_email_mandatory),
                getActivity());

        // The password fields get an accessibility description that includes hint text, unlike the
        // email field above, which gets its description without one.
        CommonUtils.setContentDescriptionWithHint(passwordEditText,
                getString(R.string.accessibility_paasword_mandatory),
                getString(R.string.sign_up_password_label_caption_ada),
                getActivity());

        CommonUtils.setContentDescriptionWithHint(confirmPasswordEditText,
                getString(R.string.accessibility_confirm_paasword_mandatory),
                getString(R.string.sign_up_confirm_password_label_caption_ada),
                getActivity());

        return returnView;
    }

    /**
     * Action for result callback for SMS Messaging Terms Of Use Activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 8448:
                // Only RESULT_OK restores the captions and makes them clickable again. Returned
                // checkbox states overwrite the local boxes, and the email and SMS states are
                // applied only where those boxes exist.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A missing extra reads as false, so a result that lacks it unchecks the
                        // terms box.
                        boolean touIsChecked = data.getBooleanExtra("tou_key_is_checked", false);
                        termsOfUseCheckBox.setChecked(touIsChecked);
                        boolean esIsChecked = data.getBooleanExtra("es_key_is_checked", false);
                        if(emailSubscribeCheckBox!= null)
                            emailSubscribeCheckBox.setChecked(esIsChecked);
                        boolean smIsChecked = data.getBooleanExtra("sm_key_is_checked", false);
                        if(smsMessagingCheckBox != null)
                            smsMessagingCheckBox.setChecked(smIsChecked);
                    }
                    termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                    termsOfUse.setClickable(true);
                    smsMessagingTermsOfUse.setText(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
                    smsMessagingTermsOfUse.setClickable(true);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible screen. A callback arriving
        // later calls stopProgressDialog, which does nothing once the field is null.
        stopProgressDialog();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, so
            // the call is wrapped and any error is only printed.
            getActivity().unbindService(userSignUpServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clear static values
        dobEditText = null;
        // These statics outlive the instance. Resetting them keeps a later SignUpFragment from
        // seeing old views, a previous date of birth or birth month, or the DOB opt-out flag.
        dobMonthEditText = null;
        isIdRatherNotSaySelectedForDOB = false;
        dateOfBirth = "";
        birthMonth = "";
        if (recaptchaHandle != null) {
            // Releases the reCAPTCHA handle from initRecaptcha, if the callback delivered one.
            CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == signUpButton) {
            // Nothing is sent unless validation passes. The opt-out choices are stored as boolean
            // preferences only after that, so an invalid form records nothing.
            if (isSignInDataValid()) {
                clearErrorText();
                if (isIdRatherNotSaySelectedForGender) {
                    CommonUtils
                            .saveBooleanPreference(
                                    getActivity(),
                                    "id_rather_not_say_gender_pref_key",
                                    true);
                }
                if (isIdRatherNotSaySelectedForDOB) {
                    CommonUtils
                            .saveBooleanPreference(
                                    getActivity(),
                                    "id_rather_not_say_dob_pref_key",
                                    true);
                }
                // With access codes required, the code is verified first and signUp runs from
                // verifyAccessCodeListener on success; otherwise signUp runs at once.
                if (incentivioAplication.getBrand()
                        .isSignUpAccessCodeRequired()) {
                    verifyAccessCode();
                } else {
                    signUp();
                }
            }
        } else if (v.getId() == R.id.dob) {
            // The remaining branches compare view ids. They cover taps on the date field, the
            // month field and the optional gender field wired to this listener in onCreateView.
            openDatePicker();
        } else if (v.getId() == R.id.dob_month) {
            MonthPickerDialog();
        } else if (v.getId() == R.id.sign_up_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        }

    }

    /**
     * This method is used for clearing all authentications shown
     */
    private void clearErrorText() {

        // The name fields can be missing and are null-checked. Email, both passwords and the terms
        // checkbox are assumed present in every layout.
        if (firstNameEditText != null) {
            firstNameEditText.setError(null);
        }
        if (lastNameEditText != null) {
            lastNameEditText.setError(null);
        }
        emailEditText.setError(null);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null) {
                dobMonthEditText.setError(null);
            }
        } else {
            if (dobEditText != null) {
                dobEditText.setError(null);
            }
        }

        confirmPasswordEditText.setError(null);
        passwordEditText.setError(null);
        termsOfUseCheckBox.setError(null);
    }

    /**
     * Open date picker with current or previous date selected
     */
    private void openDatePicker() {
        // One DatePickerFragment is kept for the life of this fragment, so its Calendar remembers
        // the last date shown. isAdded prevents a second show on quick taps, and resetSelection
        // re-arms setDate before each show.
        if (datePickerFragment == null) {
            datePickerFragment = new DatePickerFragment();
        }
        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            datePickerFragment.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * Request to invoke sign up
     */
    private void signUp() {
        // Without a connection no request is built. isSignUpError is set so that Retry on the
        // NO_INTERNET alert validates again and comes back here.
        if (CommonUtils.isConnectionAvailable(getActivity())) { 
            // Blank names become null and filled ones are trimmed: a first name of " Ann " is sent
            // as Ann, and an all-space last name as null. Email is trimmed, but the password is
            // sent exactly as typed.
            SignUpRequest signUpRequest = new SignUpRequest(firstNameEditText != null && !firstNameEditText.getText().toString().trim().equalsIgnoreCase("") ? firstNameEditText
                            .getText().toString().trim() : null,
                    lastNameEditText != null && !lastNameEditText.getText().toString().trim().equalsIgnoreCase("") ? lastNameEditText
                            .getText().toString().trim() : null, emailEditText
                            .getText().toString().trim(), "EN",
                    "THROUGH_AN_ANDROID", getGenderSelected(),
                    getDOBSelected(), passwordEditText.getText().toString(),
                    getReferralCode(), getExtendedAttributes());
            // The postal code goes into the Address here and, when visible, into the extended
            // attributes as well. It is null when the field is hidden or blank.
            Address addr = new Address();
            addr.setPostalCode(getPostalCode());
            signUpRequest.setAddress(addr);

            // Phone digits are attached whenever the phone field exists; in order authentication,
            // onCreateView has always assigned it. An empty field is sent as the single space
            // getPhoneNumber returns.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            } else if (phoneNumberMaskedEditText != null) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            }
            // Show progress dialog
            showProgressDialog();
            // The dialog is already showing before the token fetch, so both the token request and
            // the network call run under it. With a handle, the request is sent from the token
            // callback; otherwise it goes out with a null token.
            if (recaptchaHandle != null) {
                CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, (captchaToken) ->
                {
                    try {
                        userSignUpService.signUp(signUpRequest, captchaToken);
                    } catch (IncentivioException e) {
                        e.printStackTrace();
                        // A synchronous IncentivioException sets isSignUpError, closes the dialog
                        // and shows the generic alert, whose Retry comes back to signUp. Failures
                        // reported later arrive through onSignUpError instead.
                        isSignUpError = true;
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(),
                                customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                });
            } else {
                try {
                    userSignUpService.signUp(signUpRequest, null);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isSignUpError = true;
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            // Display No internet alert dialog
            isSignUpError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends the access code as typed, without trimming. If the service is not bound the method
     * does nothing: no request, no dialog and no error. The listener is attached before each call,
     * so the result reaches verifyAccessCodeListener.
     */
    private void verifyAccessCode() {
        if (CommonUtils.isConnectionAvailable(getActivity())) { 
            try {
                if (userSignUpService != null) {
                    userSignUpService
                            .setVerifyAccessCodeListener(verifyAccessCodeListener);
                    userSignUpService.verifyAccessCode(accessCodeEditText
                            .getText().toString());
                    // Show progress dialog
                    showProgressDialog();
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
                isVerifyAccessCodeError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            // Display No internet alert dialog
            isVerifyAccessCodeError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the string map sent with SignUpRequest. Keys come from string resources, so changing
     * a resource value changes the key the server receives. Each block is gated by its brand flag;
     * only the affiliation entry is added unconditionally.
     */
    private HashMap<String, String> getExtendedAttributes() {
        HashMap<String, String> extendedAttributes = new HashMap<String, String>();
        if (incentivioAplication.getBrand()
                .isUserInfoExtendedAttributesEnabled()) {
            if (optionOneEditText != null
                    && !optionOneEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                // Option one is always present while extended attributes are on: its trimmed text,
                // or a null value when blank.
                extendedAttributes.put(
                        getResources().getString(
                                R.string.sign_up_layout_option_one_value),
                        optionOneEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(
                        getResources().getString(
                                R.string.sign_up_layout_option_one_value), null);
            }

            /**
             * The list of categories
             */
            List<String> categories = new ArrayList<String>();
            if (categoryListOptionOneCheckBox != null
                    && categoryListOptionOneCheckBox.isChecked()) {
                categories
                        .add(getResources()
                                .getString(
                                        R.string.sign_up_option_category_list_option_one));
            }
            if (categoryListOptionTwoCheckBox != null
                    && categoryListOptionTwoCheckBox.isChecked()) {
                categories
                        .add(getResources()
                                .getString(
                                        R.string.sign_up_option_category_list_option_two));
            }
            if (categoryListOptionThreeCheckBox != null
                    && categoryListOptionThreeCheckBox.isChecked()) {
                categories
                        .add(getResources()
                                .getString(
                                        R.string.sign_up_option_category_list_option_three));
            }
            if (categoryListOptionFourCheckBox != null
                    && categoryListOptionFourCheckBox.isChecked()) {
                categories
                        .add(getResources()
                                .getString(
                                        R.string.sign_up_option_category_list_option_four));
            }
            if (categoryListOptionFiveCheckBox != null
                    && categoryListOptionFiveCheckBox.isChecked()) {
                categories
                        .add(getResources()
                                .getString(
                                        R.string.sign_up_option_category_list_option_five));
            }
            // Checked categories are joined into a bracketed, single-quoted, comma-separated list
            // with no spaces. With options one and three checked, the value is ['<one>','<three>']
            // built from their resource strings; with none checked, it is [].
            String value = "[";
            for (int i = 0; i < categories.size(); i++) {
                value = value + "'" + categories.get(i) + "'";
                if (i < categories.size() - 1) {
                    value = value + ",";
                }
            }
            value = value + "]";

            extendedAttributes.put(getResources().getString(
                    R.string.sign_up_option_category_list_option_value), value);

        }

        // Uses the same getPostalCode value that signUp places in the Address, so the entry may
        // carry a null value when the field is blank.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            extendedAttributes.put(
                    getResources().getString(
                            R.string.sign_up_postal_code_attribute_key),
                    getPostalCode());
        }

        // Blank movie fields are sent as empty strings, not as null as for option one.
        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {
            if (favoriteMovieEditText != null
                    && !favoriteMovieEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                extendedAttributes.put(
                        getResources().getString(
                                R.string.sign_up_favorite_movie_attribute_key),
                        favoriteMovieEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(
                        getResources().getString(
                                R.string.sign_up_favorite_movie_attribute_key),
                        "");
            }
            if (favoriteMovieQuoteEditText != null
                    && !favoriteMovieQuoteEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                extendedAttributes.put(
                        getResources()
                                .getString(
                                        R.string.sign_up_favorite_movie_quote_attribute_key),
                        favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes
                        .put(getResources()
                                .getString(
                                        R.string.sign_up_favorite_movie_quote_attribute_key),
                                "");
            }
            if (barDisplayCheckBox != null) {
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes
                            .put(getResources()
                                    .getString(
                                            R.string.sign_up_bar_display_check_box_value_attribute_key),
                                    "FALSE");
                } else {
                    extendedAttributes.put(getResources()
                            .getString(
                                    R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");
                }
            }
        }

        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            if (emailSubscribeCheckBox != null) {
                // The subscription choice is sent as the string TRUE or FALSE, and only when the
                // box was looked up.
                if (emailSubscribeCheckBox.isChecked()) {
                    extendedAttributes
                            .put(getResources()
                                    .getString(
                                            R.string.sign_up_email_subscribe_check_box_value_attribute_key),
                                    "TRUE");
                } else {
                    extendedAttributes
                            .put(getResources()
                                    .getString(
                                            R.string.sign_up_email_subscribe_check_box_value_attribute_key),
                                    "FALSE");
                }
            }
        }

        if (incentivioAplication.getBrand().isSMSMessagingTermsOfUseEnabled()) {
            if (smsMessagingCheckBox != null) {
                if (smsMessagingCheckBox.isChecked()) {
                    // The SMS consent is sent as the string TRUE or FALSE, and only when the box
                    // exists.
                    extendedAttributes.put(getResources().getString(R.string.sign_up_sms_messaging_termsofuse_check_box_value_attribute_key), "TRUE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_sms_messaging_termsofuse_check_box_value_attribute_key), "FALSE");
                }
            }
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isSelectBirthMonthEnabled()) {
            // Sends the upper-cased month chosen in MonthPickerDialog while the month field shows
            // text, and an empty string otherwise; picking May sends MAY.
            if (dobMonthEditText != null
                    && !dobMonthEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(
                        R.string.sign_up_user_birth_month_attribute_value),
                        (birthMonth));
            } else {
                extendedAttributes.put(getResources().getString(
                        R.string.sign_up_user_birth_month_attribute_value), "");
            }

        }
        // Added on every sign-up: both key and value come from string resources, not from user
        // input.
        extendedAttributes
                .put(getResources()
                        .getString(
                                R.string.sign_up_user_affiliation_attribute_key),
                        getResources()
                                .getString(
                                        R.string.sign_up_user_affiliation_attribute_value));

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            String appInstall = FacebookEventManager.DeepLinkHandler
                    .getAppInstall();
            // The install source from FacebookEventManager.DeepLinkHandler is added only when
            // non-empty, so the key is left out when there is no such data.
            if (appInstall != null && !appInstall.isEmpty()) { 
                extendedAttributes
                        .put(getResources()
                                .getString(
                                        R.string.sign_up_user_app_install_from_fb),
                                appInstall);
            }
        }

        return extendedAttributes;
    }
    /**
     * get referral code entered
     *
     * @return
     */
    private String getReferralCode() {
        // Returns the trimmed code, or null when the program is off or the field is blank; the
        // null travels in the SignUpRequest as is.
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            if (referralCodeEditText != null
                    && !referralCodeEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                return referralCodeEditText.getText().toString().trim();
            }
        }
        return null;
    }

    /**
     * get postal code entered
     * 
     * @return
     */
    private String getPostalCode() {
        // Returns the trimmed code, or null when the field is hidden or blank. signUp and
        // getExtendedAttributes both call it, so they see the same value.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null
                    && !postalCodeEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                return postalCodeEditText.getText().toString().trim();
            }
        }
        return null;
    }

    @Override
    public void onSignUpSuccess(SignUpResponse signUpResponse) {
        stopProgressDialog();
        // Clearing the flag means a later Retry repeats only a failed access code check, if one is
        // flagged.
        isSignUpError = false;
        // Credentials are stored for automatic sign-in only when the server reports the account as
        // verified.
        if (signUpResponse.isVerified())
            saveUserCredentials();
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            Toast.makeText(IncentivioAplication.getContext(),
                    R.string.sign_up_successfully_notification,
                    Toast.LENGTH_LONG).show();
            // The isSignUp extra tells SignInActivity it was reached from registration. Finishing
            // the current activity removes the sign-up screen from the back stack.
            Intent signInIntent = new Intent(getActivity(),
                    SignInActivity.class).putExtra("isSignUp", true);
            getActivity().startActivity(signInIntent);
            getActivity().overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_left_out);
            getActivity().finish();
        } else {
            if(fragmentMode == FragmentMode.ORDER_AUTHENTICATION){
                // In order authentication, the entered contact details become the order's
                // Customer. Names and email are taken untrimmed, and the phone is reduced to
                // digits, or a single space when empty.
                Customer customer = new Customer();
                customer.setEmail(emailEditText.getText().toString());
                customer.setFirstName(firstNameEditText.getText().toString());
                customer.setLastName(lastNameEditText.getText().toString());
                customer.setPhone(getPhoneNumber());
                OrderManager.getOrderManagerInstance().setCustomer(customer);
            }
            if (baseFragmentStatusListener != null) {
                // The third argument is true when the account still needs verification, so the
                // host can choose its next step.
                baseFragmentStatusListener.isProcessSuccessful(
                        ProcessType.SIGN_UP, true, !signUpResponse.isVerified());
            }

        }
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isFacebookEventManagerEnabled()) {
            // The completed registration event is logged in both login flows, after navigation has
            // already been started.
            FacebookEventManager.getInstance().logCompleteRegistrationEvent(
                    getActivity(), "Signup");
        }
        
    }

    @Override
    public void onSignUpError(IncentivioException exception) {
        stopProgressDialog();
        // Setting the flag makes Retry on the resulting alert validate again and call signUp.
        isSignUpError = true;

        // Display custom error dialog with custom error message
        // retrieved from the service
        if (exception != null
                && exception.getErrorMessage() != null &&
                !(exception.getErrorMessage().equals("")) &&
                !(exception.getErrorMessage().equalsIgnoreCase("Error")) &&
                !(exception.getErrorMessage().equalsIgnoreCase("Exception Occurred.")) &&
                exception.getErrorDescription() != null &&
                !(exception.getErrorDescription().equalsIgnoreCase("Error")) &&
                !(exception.getErrorDescription().equalsIgnoreCase("")))

        {
            // The server's text is shown only when message and description are both non-empty and
            // are not the placeholders Error or Exception Occurred. The alert type is
            // CUSTOM_ERROR, so its buttons trigger no retry.
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception
                            .getErrorDescription(getActivity()
                                    .getApplicationContext()));
        } else if (exception != null
                && exception.getErrorMessage() != null
                && exception.getErrorMessage().equalsIgnoreCase(
                        "Exception Occurred.")
                && exception.getErrorDescription() != null
                && exception.getErrorDescription()
                        .contains("javax.net.ssl.SSLException")) {
            // An Exception Occurred. message whose description mentions javax.net.ssl.SSLException
            // is reported as a missing connection. The alert comes from the activity's fragment
            // manager, and its Retry reruns validation and signUp.
            CommonUtils.displayAlertDialog(getActivity()
                    .getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }
        // Custom error message is not retrieved from the service
        // Hence displaying default generic error message
        else {
            // Any other case, including a null exception, falls back to the generic alert with
            // Retry.
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Show progress dialog
     */
    private void showProgressDialog() {
        // The dialog is created only when none exists, so back-to-back calls such as
        // verifyAccessCode followed by signUp do not stack dialogs. It cannot be cancelled by the
        // user, so only stopProgressDialog removes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog
                    .setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Stop progress dialog from displaying
     */
    private void stopProgressDialog() {
        // Nulling the field after dismiss lets the next showProgressDialog build a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) { 
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This method used to validate the EditText fields in sign-up screen to-
     * ensure that fields are non-empty and in a valid form.
     * @return true, if is sign in data valid
     */
    private boolean isSignInDataValid() {
        // Every check runs even after a failure, so all invalid fields show their errors together.
        // The result is true only if no check cleared isDataValid.
        boolean isDataValid = true;

        /** Validate save the data in registration screen. */
        if (incentivioAplication.getBrand().isFirstNameRequired()) {
            // Brand-driven name rules apply only when the field exists. A blank or all-space value
            // gets the empty error.
            if (firstNameEditText != null) {
                if (firstNameEditText.getText() == null
                        || (Validator.isEmpty(firstNameEditText.getText()
                                .toString().trim()))) {
                    firstNameEditText
                            .setError(getString(R.string.first_name_empty_error));
                    isDataValid = false;
                } else {
                    firstNameEditText.setError(null);
                }
            }
        }

        if (incentivioAplication.getBrand().isLastNameRequired()) {
            if (lastNameEditText != null) {
                if (lastNameEditText.getText() == null
                        || (Validator.isEmpty(lastNameEditText.getText()
                                .toString().trim()))) {
                    lastNameEditText
                            .setError(getString(R.string.last_name_empty_error));
                    isDataValid = false;
                } else {
                    lastNameEditText.setError(null);
                }
            }
        }

        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            // In order authentication both names are required whatever the brand flags say, and
            // the phone needs at least ten digits.
            if (firstNameEditText.getText() != null && firstNameEditText.getText().toString().trim().length() > 0) {
                firstNameEditText.setError(null);
            } else {
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
                isDataValid = false;
            }
            if (lastNameEditText.getText() != null && lastNameEditText.getText().toString().trim().length() > 0) {
                lastNameEditText.setError(null);
            } else {
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
                isDataValid = false;
            }

            // For example "(555) 12" strips to 55512, five digits, and fails. An empty field fails
            // through the equals("") test.
            if (phoneNumberMaskedEditText != null
                    && phoneNumberMaskedEditText.getText() != null
                    && (phoneNumberMaskedEditText.getText().toString().equals("")
                    || getPhoneNumbersCount() < 10 || getPhoneNumber().equalsIgnoreCase(
                    " "))) {

                phoneNumberMaskedEditText
                        .setError(getString(R.string.phone_number_invalid_error));
                isDataValid = false;

            }
        }

        // An empty email and a malformed one get different messages. Only a value passing
        // Validator.isValidEmail after trimming clears the error.
        if (emailEditText.getText() == null
                || (emailEditText.getText().toString().trim().equals(""))) {
            emailEditText.setError(getString(R.string.email_empty_error));
            isDataValid = false;
        } else if (!(Validator.isValidEmail(emailEditText.getText().toString()
                .trim()))) {
            emailEditText.setError(getString(R.string.email_invalid_error));
            isDataValid = false;
        } else {
            if (emailEditText != null) {
                emailEditText.setError(null);
            }
        }

        if (passwordEditText.getText() == null
                || (!Validator.isValidPassword(passwordEditText.getText()
                        .toString()))) {
            passwordEditText.setError(getString(R.string.password_invalid_error));
            isDataValid = false;
        } else { 
            if (passwordEditText != null) {
                passwordEditText.setError(null);
            }
        }

        // The confirmation must pass the same password rule and equal the password exactly,
        // untrimmed and case-sensitive; Secret1 and secret1 fail. A mismatch is reported only on
        // the confirm field.
        if (confirmPasswordEditText.getText() == null
                || (!Validator
                        .isValidPassword(confirmPasswordEditText.getText()
                                .toString()) || (!passwordEditText.getText()
                        .toString()
                        .equals(confirmPasswordEditText.getText().toString())))) {
            confirmPasswordEditText
                    .setError(getString(R.string.password_mismatch_error));
            isDataValid = false;
        } else {
            if (confirmPasswordEditText != null) {
                confirmPasswordEditText.setError(null);
            }
        }

        if (incentivioAplication.getBrand().isDOBRequired()) {
            // Only the full-date field is checked. In birth-month mode dobEditText is null, so
            // nothing is required there and the month error is simply cleared below.
            if (dobEditText != null) {
                if (dobEditText.getText() == null
                        || Validator.isEmpty(dobEditText.getText().toString().trim())) {
                    dobEditText.setError("Please select your date of birth");
                    isDataValid = false;
                } else {
                    if (dobEditText != null) {
                        dobEditText.setError(null);
                    }
                }
            }
        }

        if (dobMonthEditText != null) {
            dobMonthEditText.setError(null);
        }

        if (phoneNumberMaskedEditText!=null) {                      

            // When the number is optional, an empty field passes because getPhoneNumber returns a
            // single space. A partly filled field fails unless it has ten digits: "(555) 12" gives
            // 55512, which is neither ten digits nor the space, so it is marked invalid.
            if(!incentivioAplication.getBrand().isPhoneNumberRequired() && !(phoneNumberMaskedEditText.getText() != null && getPhoneNumbersCount() >= 10) && !getPhoneNumber().equalsIgnoreCase(" ")) {
                phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                isDataValid = false;
            }

            // When the number is required, fewer than ten digits fails, including an empty field,
            // which has zero digits.
            if (incentivioAplication.getBrand().isPhoneNumberRequired() && (phoneNumberMaskedEditText == null || phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10)) {
                phoneNumberMaskedEditText
                        .setError(getString(R.string.phone_number_invalid_error));
                isDataValid = false;
            }
        }

        // An unchecked terms box always fails validation; the checkbox listener clears the error
        // once it is checked.
        if (!termsOfUseCheckBox.isChecked()) {
            termsOfUseCheckBox
                    .setError(getString(R.string.terms_of_use_not_accept_error));
            isDataValid = false;
        } else {
            if (termsOfUseCheckBox != null) {
                termsOfUseCheckBox.setError(null);
            }
        }


        // Validation of the fields - Access Code (if required)
        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            // Only presence is checked here. Whether the code is valid is decided by the server in
            // verifyAccessCode.
            if (accessCodeEditText != null) {
                if (accessCodeEditText.getText() == null
                        || Validator.isEmpty(accessCodeEditText.getText()
                                .toString().trim())) {
                    accessCodeEditText
                            .setError(getString(R.string.access_code_empty_error));
                    isDataValid = false;
                } else {
                    accessCodeEditText.setError(null);
                }
            }
        }

        // Validation of the fields - Postal Code (if required)
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null) {
                // A non-empty postal code must pass Validator.isValidPostalCode whether or not it
                // is mandatory. An empty one fails only when the brand makes it mandatory.
                if (postalCodeEditText.getText() != null
                        && !Validator.isEmpty(postalCodeEditText.getText()
                                .toString().trim())) {
                    if (Validator.isValidPostalCode(postalCodeEditText.getText()
                            .toString().trim())) {
                        postalCodeEditText.setError(null);
                    } else {
                        postalCodeEditText
                                .setError(getString(R.string.postal_code_invalid_error));
                        isDataValid = false;
                    }
                } else {
                    if (incentivioAplication.getBrand()
                            .isPostalCodeMandatory()) {
                        postalCodeEditText
                                .setError(getString(R.string.postal_code_empty_error));
                        isDataValid = false;
                    } else {
                        postalCodeEditText.setError(null);
                    }
                }
            }
        }

        if (!isDataValid) {
            // getBottom is the scroll view's bottom edge within its parent, used here as the
            // scroll target.
            parentLayout.scrollTo(0, parentLayout.getBottom());
        }
        return isDataValid;

    }


    /**
     * Counts the digits of the phone number entered
     * @return
     */
    private int getPhoneNumbersCount(){
        // Counts digits only, so formatting from the mask is ignored: "(555) 123-45" gives
        // 55512345, eight digits.
        String phoneNumber = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]","");
        return phoneNumber.length();

    }

    /**
     * Fetches phone number entered
     * @return
     */
    private String getPhoneNumber(){
        String phoneNumber = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]","");
        // An empty digit string becomes a single space. Callers compare against that space to tell
        // an empty field from a partial number.
        if(phoneNumber.matches("")){
            phoneNumber = " ";
        }
        return phoneNumber;
    }

    /**
     * Method used to get DOB selected by user.
     *
     * @return the DOB selected
     * @see DatePickerFragment
     */
    private String getDOBSelected() {
        // Returns the yyyy-M-d string stored by onDateSet, or null when nothing was picked or the
        // field shows the opt-out text. When dateOfBirth is empty the second test is skipped, so
        // dobEditText is not read in birth-month mode, where it is null.
        if (!dateOfBirth.equalsIgnoreCase("")
                && !(dobEditText
                .getText()
                .toString()
                .trim()
                .equalsIgnoreCase(
                        getString(R.string.dob_optional_selection_i_d_rather_not_say_text)))) {
            return dateOfBirth;
        }
        return null;
    }

    /**
     * This method is used to display optional gender selection dialog.
     */
    private void openGenderSelectionDialog() {
        final String[] genderItems = getResources().getStringArray(
                R.array.optional_gender_selection);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                genderItems);

        // No item is preselected (-1). Choosing an item sets the opt-out flag, writes the item
        // into the field and closes the dialog; closing without choosing changes nothing.
        AlertDialog optionalDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_optional_gender_dialog_title)
                .setSingleChoiceItems(adapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The opt-out flag follows the latest choice, so picking another
                                // item after the opt-out clears it again before onClick stores
                                // preferences.
                                if (genderItems[which]
                                        .equalsIgnoreCase(getString(R.string.gender_optional_selection_i_d_rather_not_say_text))) {
                                    isIdRatherNotSaySelectedForGender = true;
                                } else {
                                    isIdRatherNotSaySelectedForGender = false;
                                }
                                optionalGenderEditText
                                        .setText(genderItems[which]);
                                dialog.cancel();

                            }
                        }).create();

        optionalDialog.show();
    }

    /**
     * Method used to get the gender selected by current user on device.
     *
     * @return the gender selected by current user on device
     */
    private String getGenderSelected() {

        // When gender is required the switch decides it: unchecked gives MALE and checked gives
        // FEMALE.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .isGenderRequired()) {
            return ((!genderSwitch.isChecked()) ? "MALE"
                    : "FEMALE");
        } else {
            if (optionalGenderEditText != null) {
                // The optional text is compared, ignoring case, with the female and male resource
                // strings. Anything else, including the opt-out text or an empty field, returns
                // null.
                if (optionalGenderEditText
                        .getText()
                        .toString()
                        .trim()
                        .equalsIgnoreCase(
                                getActivity()
                                        .getResources()
                                        .getString(
                                                R.string.optional_gender_selection_female_text))) {
                    return "FEMALE";
                } else if (optionalGenderEditText
                        .getText()
                        .toString()
                        .trim()
                        .equalsIgnoreCase(
                                getActivity()
                                        .getResources()
                                        .getString(
                                                R.string.optional_gender_selection_male_text))) {
                    return "MALE";
                }
            }
            return null;
        }

    }

    /**
     * This method is used to save user email id and password to application
     * context on successful registration of user.
     */
    private void saveUserCredentials() {

        // Writes the remember-me and automatic sign-in flags, the trimmed email under two keys and
        // the password as typed into the myPreference file. commit writes synchronously before
        // returning.
        SharedPreferences settings = IncentivioAplication
                .getContext()
                .getSharedPreferences("myPreference",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("remember_me", true);
        editor.putBoolean("automatic_sign_in", true);
        editor.putString("username", emailEditText.getText()
                .toString().trim());
        editor.putString("username_for_config", emailEditText
                .getText().toString().trim());
        editor.putString("password", passwordEditText.getText()
                .toString());
        editor.commit();
    }

    /**
     * This class extends {@link DialogFragment} and contains a
     * {@link DatePicker} instance, to be used for selecting date of birth.
     *
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Calendar instance to get current date and time
         */
        Calendar c;

        /**
         * Flag set if date set in {@link #onDateSet(DatePicker, int, int, int)}
         * flag reset if dialog cancelled in {@link #onCancel(DialogInterface)}.
         */
        boolean setDate = true;

        /**
         * Opens on the date already in the field when its text parses, otherwise on the calendar's
         * current value: today on first show, or the last parsed date. The field shows MM-dd-yyyy,
         * so dashes become slashes before parsing; 05-07-1990 becomes 05/07/1990, May 7 1990.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            if (c == null) {
                // Use the current date as the default date in the picker
                c = Calendar.getInstance();
            }
            try {

                if (!dobEditText.getText().toString().trim().isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",
                            java.util.Locale.US);
                    c.setTime(sdf.parse(dobEditText.getText().toString().trim()
                            .replace('-', '/')));
                }

            } catch (ParseException e) {

                // If the field holds the opt-out text, parsing fails and the exception is only
                // printed, leaving the calendar unchanged.
                e.printStackTrace();
            }
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this,
                    year, month, day);
            // Setting the maximum to now keeps future dates from being picked.
            dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            // When the date of birth is optional, the negative button becomes the opt-out. It sets
            // the opt-out flag, writes the opt-out text into the field, clears dateOfBirth and
            // turns off setDate so a later onDateSet stores nothing.
            if (!IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().isDOBRequired()) {
                dpd.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        getResources()
                                .getString(
                                        R.string.dob_optional_selection_i_d_rather_not_say_text),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                setDate = false;
                                isIdRatherNotSaySelectedForDOB = true;
                                dobEditText
                                        .setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                                dateOfBirth = "";

                                dialog.dismiss();
                            }
                        });

            }
            return dpd;
        }

        /**
         * Reset {@link #setDate} flag if selection cancelled.
         *
         * @param dialog
         *            the dialog
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or an outside tap voids the selection, so an onDateSet call that follows
            // records no date.
            setDate = false;
            super.onCancel(dialog);
        }

        /**
         * Method used to reset {@link DatePickerFragment} flags.
         */
        public void resetSelection() {
            // Called by openDatePicker before each show, so a cancel or opt-out on one show does
            // not suppress the next pick.
            setDate = true;
        }

        /**
         * This listener is called with the date, when the user has selected
         * date. Format the date and display in {@link #dobEditText} using
         * {@link #formatDate(int, int, int)}. Create date string to be used in
         * sign up webservice.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months are zero-based, so May 7 1990 arrives as (1990, 4, 7). dateOfBirth
            // becomes 1990-5-7 without zero padding, and the field shows 05-07-1990 from
            // formatDate.
            if (setDate) {
                // for the purpose of request auto formatting is avoided
                dateOfBirth = year + "-" + (month + 1) + "-" + day;

                dobEditText.setText(formatDate(year, month, day));
                dobEditText.setError(null);
            } else {
                // A void selection clears any earlier date, so getDOBSelected returns null.
                dateOfBirth = "";
            }
        }

    }

    /**
     * Method used to format dbo date
     *
     * @param year
     *            the year
     * @param month
     *            the month
     * @param day
     *            the day
     * @return the string
     */
    private static String formatDate(int year, int month, int day) {

        // Locale.US keeps the output in ASCII digits whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", java.util.Locale.US);

        Calendar c = Calendar.getInstance();

        // Starting from epoch millisecond 0 fixes the time-of-day fields before set replaces year,
        // month and day, so the result depends only on the date given.
        c.setTimeInMillis(0);

        c.set(year, month, day);
        return sdf.format(c.getTime());

    }

    /**
     * Listener for access code verification results
     */
    private VerifyAccessCodeListener verifyAccessCodeListener = new VerifyAccessCodeListener() {

        @Override
        public void onVerifyAccessCodeSuccess(
                VerifyAccessCodeResponse verifyAccessCodeResponse) {

            // Clearing the flag stops Retry from repeating a verification that already succeeded.
            stopProgressDialog();
            isVerifyAccessCodeError = false;
            Log.v(TAG, "[onVerifyAccessCodeSuccess]Response:"
                    + verifyAccessCodeResponse);
            // The form is validated again because it may have changed while the request was
            // pending; only a valid form proceeds to signUp.
            if (isSignInDataValid()) {
                signUp();
            }
        }

        @Override
        public void onVerifyAccessCodeError(IncentivioException e) {
            stopProgressDialog();
            isVerifyAccessCodeError = true;
            Log.v(TAG, "[onVerifyAccessCodeError]Exception Occurred:" + e);
            // USER_ACCESS_CODE_NOT_FOUND gets its own message as a CUSTOM_ERROR alert, which
            // offers no retry. Other errors use the generic alert, whose Retry calls
            // verifyAccessCode again because isVerifyAccessCodeError is set.
            if (e != null && e.getErrorMessage() != null
                    && e.getErrorMessage().equalsIgnoreCase(
                            "USER_ACCESS_CODE_NOT_FOUND")) {
                CommonUtils.displayAlertDialog(
                        getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(
                                R.string.custom_dialog_alert_invalid_access_code_text));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

            }
        }
    };

    @Override
    public void startActivityForResult(Intent data, int requestCode) {
        // Every activity this fragment starts for a result gets the screen-up transition right
        // after the launch.
        super.startActivityForResult(data, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    /**
     * Method used to display the birth month selection dialog.
     */
    public void MonthPickerDialog() {
        // The items come from the month_selection array with none preselected. Choosing one stores
        // it, shows it in the field, clears any error and closes the dialog.
        final String[] monthitems = getResources().getStringArray(R.array.month_selection);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                monthitems);

        AlertDialog monthPickerDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.birth_month_dialog_title)
                .setSingleChoiceItems(adapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Upper-cased with the default locale, so May is stored as MAY
                                // while the field keeps the original case.
                                birthMonth = monthitems[which].toUpperCase();
                                dobMonthEditText.setText(monthitems[which]);
                                dobMonthEditText.setError(null);
                                dialog.cancel();

                            }
                        }).create();

        monthPickerDialog.show();
        monthPickerDialog.getWindow().setLayout(1400, 970);

    }

    /**
     * Asks for a handle only when the app config has an active reCAPTCHA entry with a non-empty
     * key that is enabled for account creation. The handle arrives later through the callback.
     */
    private void initRecaptcha () {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() &&
                recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() &&
                recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isCreateAccount()) {
            CaptchaManager.initCaptcha(getActivity(), recaptcha.getKeyId(), (mRecaptchaHandle) -> {
                recaptchaHandle = mRecaptchaHandle;
            });
        }
    }

    /**
     * Null until the initCaptcha callback runs, and null whenever reCAPTCHA is off for sign-up.
     * signUp and onDestroy both branch on it.
     */
    private RecaptchaHandle recaptchaHandle;

}
