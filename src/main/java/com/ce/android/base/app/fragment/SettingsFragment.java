/*
 * Runs the account settings screen: it loads the signed-in user's profile from a bound
 * user-management service, fills a form whose fields are switched on or off by brand flags,
 * validates the edits and sends an update request. Control flows from onResume, which binds the
 * service, to onServiceConnected, which registers this fragment as listener and fetches details
 * unless a cached response exists; onGetUserDetailsSuccess caches them and calls setValues. Save runs
 * isUserDataValid, then updateUserDetails, which builds the request in generateUserUpdateData.
 * Static fields such as dobEditText, dateOfBirth and birthMonth are shared with the static nested
 * date picker dialog. The push and location toggles work apart from the form: one registers in the
 * background, the other opens the system location settings.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AddressesActivity;
import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SMSMessagingTermsOfUseActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServerUtilities;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as click handler for its own views and as listener for the service callbacks; both roles
 * read and write the same view fields, so callbacks must only arrive after onCreateView has bound
 * them, which holds because binding starts in onResume.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, UserManagementListener {

    private static final String TAG = "SettingsFragment";
    /**
     * Cache key for the last fetched details; onServiceConnected skips the fetch when a non-null entry exists
     * under it, onGetUserDetailsSuccess writes it, and both onDestroy and an update response
     * remove it so the next visit fetches fresh data.
     */
    private static final String CACHE_KEY_SETTINGS_RESPONSE = "cache_key_settings_response";
    /**
     * Static so the static nested DobPickerFragment can write to them; onCreateView assigns only
     * one of the two, depending on the birth-month brand flag, and the other keeps whatever value
     * it last held, which is null if it was never assigned or was cleared by onDestroy.
     */
    private static EditText dobEditText, dobMonthEditText;
    private EditText firstNameEditText, lastNameEditText, emailEditText, favoriteMovieEditText, favoriteMovieQuoteEditText, postalCodeEditText;
    private EditText optionalGenderEditText, optionOneEditText;
    private CheckBox barDisplayCheckBox, categoryListOptionOneCheckBox, categoryListOptionTwoCheckBox,
            categoryListOptionThreeCheckBox, categoryListOptionFourCheckBox,
            categoryListOptionFiveCheckBox, emailSubscribeCheckBox, smsMessageCheckBox, termsOfUseCheckBox;
    private TextView barDisplay, barDisplayYesLable, emailSubscribe, emailSubscribeYesLable, smsMessagingTermsOfUse,
            locationServicesLbl, myAddressesBtn;
    private ToggleButton pushNotificationToggleButton, locationServicesToggleButton;
    private Switch genderSwitch;
    private TextView pushNotificationLbl, changePwdButton;
    private TextView termsOfUse;
    private Button saveButton;
    private Activity thisActivity;
    private LinearLayout postalCodeLinearLayout, deliveryAddressesLinearLayout;
    private LinearLayout referralCodeLinearLayout;
    private EditText phoneNumberMaskedEditText;
    /**
     * Created lazily by openDatePicker and reused for every later tap, so its calendar keeps the
     * last date shown.
     */
    private DobPickerFragment datePickerFragment;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; getUserDetails and
     * updateUserDetails call it directly.
     */
    private UserManagementService userManagementService;
    /**
     * Set true by setValues or setExtendedAttributes when the server returns a non-empty birth
     * month; once true, onClick no longer opens the month picker for the dob_month field.
     */
    private boolean isAMonthAvailable = false;
    /**
     * Created in onCreateView when the login button is wired; onActivityResult hands every result
     * other than a successful 8448 one to it.
     */
    private CallbackManager callbackManager = null;
    private IBrandProperties iBrandProperties;
    /**
     * Root view context captured in onCreateView and used later by the validation alert, the
     * gender text lookup and the terms intent; it belongs to this fragment instance.
     */
    private Context context;
    /**
     * Built lazily by showProgressDialog and set back to null by stopProgressDialog, so each fetch
     * or update after a dismissal gets a new dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * True from Save until onUpdateUserDetailsSuccess; the alert listener reads it on RETRY to
     * decide whether to repeat the update or the fetch.
     */
    private boolean isUpdatingUserDetails = false;
    /**
     * Set only when an update answers with status 200; from then on each successful details fetch
     * ends by calling onBackPressed.
     */
    private boolean isUserUpdatedSuccessfully = false;
    /**
     * Must be given through setListener before onCreateView runs, since the config button is
     * enabled only there.
     */
    private FragmentHostActivity.ConfigSettingEnableListener configEnableListener;
    /**
     * Upper-cased month name picked in MonthPickerDialog, for example "MARCH";
     * getExtendedAttributes sends it while the month field has text, unless the month came from
     * the server.
     */
    private static String birthMonth = "";
    /**
     * Static because DobPickerFragment sets it from its rather-not-say button; Save stores it as a
     * preference and onDestroy resets it, since a static value would otherwise carry over to the
     * next instance.
     */
    private static boolean isIdRatherNotSaySelectedForDOB;
    /**
     * Set by the gender dialog to whether rather-not-say was chosen; Save stores it as a
     * preference when true.
     */
    private boolean isIdRatherNotSaySelectedForGender = false;


    /**
     * Application singleton captured at construction; most brand flag checks go through it.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    /**
     * Buttons on error dialogs are routed here; RETRY repeats the request that failed, and DISMISS
     * forces a sign-out through CommonUtils.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType alertDialogType) {
            // Dialogs of type CUSTOM_ERROR show a server message and get no retry or sign-out
            // handling, so their button events are ignored.
            if (alertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        if (isUpdatingUserDetails) {
                            updateUserDetails();
                        }else {
                            getUserDetails();
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    };



    /**
     * Date sent in the update request; it holds either the raw server value or the picker's
     * unpadded "year-month-day" form, and the empty string means no date, which getDOBSelected
     * turns into null.
     */
    private static String dateOfBirth = "";
    /**
     * Zero-based month as Calendar expects; for example formatDate(1990, 0, 5) returns
     * "01-05-1990". Resetting to time zero first means the hour and minute fields come from the
     * epoch, not from the current moment, before the date fields are set.
     */
    private static String formatDate(int year, int month, int date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        calendar.set(year, month, date);
        Date chosenDate = calendar.getTime();
        return formatter.format(chosenDate);
    }

    /**
     * Parses dateToParse with the given pattern in the US locale and returns a Calendar at that
     * instant, or null if parsing fails; for example "1990-01-05" with "yyyy-MM-dd" gives midnight
     * local time on that day.
     */
    public static Calendar getParseDateCalendar(String dateToParse, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;
        Calendar parseDateCalendar = null;
        try {
            date = formatter.parse(dateToParse);
            parseDateCalendar = Calendar.getInstance();
            parseDateCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        if (date != null) {
            parseDateCalendar = Calendar.getInstance();
            parseDateCalendar.setTime(date);
        }
        return parseDateCalendar;
    }

    /**
     * Binding completes asynchronously, so the first fetch is started from onServiceConnected and
     * not right after bindService.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The binder is expected to be the SDK's LocalBinder; registering this fragment as
            // listener before fetching means the fetch callbacks reach onGetUserDetailsSuccess or
            // onGetUserDetailsError.
            userManagementService = (UserManagementService) ((LocalBinder) binder).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(SettingsFragment.this);
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get(CACHE_KEY_SETTINGS_RESPONSE) == null) {
                getUserDetails();
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference keeps later calls from using a disconnected service instance.
            userManagementService = null;
        }
    };

    /**
     * Brand properties are read once here and used for the required-field and visibility checks
     * throughout.
     */
    public SettingsFragment() {
        iBrandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    }

    @Override
    public void onResume() {
        super.onResume();
        thisActivity = getActivity();
        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains(CACHE_KEY_SETTINGS_RESPONSE)) {
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get(CACHE_KEY_SETTINGS_RESPONSE);
            if (userDetailsResponse == null) {
                loadUserDetailsFromService();
            } else {
                // The form keeps the cached details; binding again lets Save reach the service.
                loadUserDetailsFromService();
            }
        } else {
            loadUserDetailsFromService();
        }
        // The location click handler disables the toggle before it opens system settings; this
        // re-enables it on return and re-reads the real state, so the toggle only moves once the
        // system setting has changed.
        locationServicesToggleButton.setEnabled(true);
        if(LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        }else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }

    }

    private void loadUserDetailsFromService() {
        // BIND_AUTO_CREATE starts the service if needed; the details fetch follows in
        // onServiceConnected, and onStop unbinds again.
        final Intent intent = new Intent(thisActivity.getApplicationContext(), UserManagementService.class);
        thisActivity.bindService(intent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        View view = null;

        // The theme enum name is compared with "CARD" ignoring case to pick the card layout; every
        // other theme gets the plain settings layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase(
                "CARD")) {
            view = inflater.inflate(R.layout.settings_card, container, false);
        } else
            view = inflater.inflate(R.layout.settings, container, false);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.settingsRootView);
        layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        CommonUtils.setupSurface(layout,getActivity());

        context = view.getRootView().getContext();

        // In birth-month mode the full date row is hidden and only the month row is shown; in both
        // modes the field is not focusable, so tapping it opens a picker and never the keyboard.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            LinearLayout dobLayout = (LinearLayout) view.findViewById(R.id.dob_layout);
            LinearLayout dobMonthLayout = (LinearLayout) view.findViewById(R.id.dob_month_layout);
            dobLayout.setVisibility(View.GONE);
            dobMonthLayout.setVisibility(View.VISIBLE);

            dobMonthEditText = (EditText) view.findViewById(R.id.dob_month);
            CommonUtils.setTextViewStyle(context, (TextView) dobMonthEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            dobMonthEditText.setFocusable(false);
            dobMonthEditText.setClickable(true);
            dobMonthEditText.setOnClickListener(this);
        } else {
            dobEditText = (EditText) view.findViewById(R.id.dob);
            dobEditText.setHint(R.string.default_date_of_birth);
            CommonUtils.setTextViewStyle(context, (TextView) dobEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            dobEditText.setFocusable(false);
            dobEditText.setClickable(true);
            dobEditText.setOnClickListener(this);
        }

        // Only has an effect when setListener ran before the view was built.
        if (configEnableListener != null)
            configEnableListener.enableConfigButton();

        termsOfUseCheckBox = (CheckBox) view.findViewById(R.id.termsAndCondition);
        termsOfUseCheckBox.setContentDescription(getString(R.string.accessibility_terms));
        firstNameEditText = (EditText) view.findViewById(R.id.firstName);
        CommonUtils.setTextViewStyle(context, firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        lastNameEditText = (EditText) view.findViewById(R.id.lastName);
        CommonUtils.setTextViewStyle(context, lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        emailEditText = (EditText) view.findViewById(R.id.email);
        CommonUtils.setContentDescriptionWithOutHint(emailEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        favoriteMovieEditText = (EditText) view.findViewById(R.id.sign_up_favorite_movie_value);
        // The movie and bar-display views exist only in some layouts, so each is styled only when
        // found.
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        favoriteMovieQuoteEditText = (EditText) view.findViewById(R.id.sign_up_favorite_movie_quote_value);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieQuoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        barDisplayCheckBox = (CheckBox) view.findViewById(R.id.barDisplayCheckBox);
        if (barDisplayCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayCheckBox, TextViewUtils.TextViewTypes.LABELS);
        }

        emailSubscribeCheckBox = (CheckBox) view.findViewById(R.id.emailSubscribeCheckBox);
        if (emailSubscribeCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribeCheckBox, TextViewUtils.TextViewTypes.LABELS);
            // The content description reuses the label text with the app name filled in, so screen
            // readers read the same caption.
            emailSubscribeCheckBox.setContentDescription(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)));
        }

        smsMessageCheckBox = (CheckBox) view.findViewById(R.id.smsMessageCheckBox);
        if (smsMessageCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), smsMessageCheckBox, TextViewUtils.TextViewTypes.LABELS);
            smsMessageCheckBox.setContentDescription(getResources().getString(R.string.sign_up_sms_messages_tou_label_caption, getResources().getString(R.string.app_name)));
        }

        emailSubscribe = (TextView) view.findViewById(R.id.emailSubscribeLable);
        emailSubscribe.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribe, TextViewUtils.TextViewTypes.LABELS);
        emailSubscribe.setText(getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name)));

        smsMessagingTermsOfUse = (TextView) view.findViewById(R.id.smsMessageLabel);
        smsMessagingTermsOfUse.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        smsMessagingTermsOfUse.setText(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), smsMessagingTermsOfUse, TextViewUtils.TextViewTypes.LABELS);
        // Highlights the link part of the label, disables the label so a second tap cannot open
        // another screen, and passes the three checkbox states to the SMS terms screen;
        // onActivityResult copies the returned states back and restores the label.
        smsMessagingTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spannable spannableText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
                // The start offset comes from a string resource that must hold a plain integer, or
                // Integer.parseInt throws; the highlight then runs from that offset to the end of
                // the text.
                int textStartPosition = Integer.parseInt(getString(R.string.sms_termsofuse_span_text_start_position));
                spannableText.setSpan(new BackgroundColorSpan(Color.parseColor("#00A3CC")), textStartPosition, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String smsText = spannableText.toString();
                smsMessagingTermsOfUse.setText(spannableText);
                smsMessagingTermsOfUse.setClickable(false);

                Intent termsOfUseIntent = new Intent(getActivity(), SMSMessagingTermsOfUseActivity.class);
                termsOfUseIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                termsOfUseIntent.putExtra("es_key_is_checked", emailSubscribeCheckBox.isChecked());
                termsOfUseIntent.putExtra("sm_key_is_checked", smsMessageCheckBox.isChecked());
                startActivityForResult(termsOfUseIntent, 8448);

            }
        });

        // The field is new for each fragment instance, so the lookup runs on every view creation.
        if (emailSubscribeYesLable == null) {
            emailSubscribeYesLable = (TextView) view.findViewById(R.id.emailSubscribeCheckBoxYesLable);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribeYesLable, TextViewUtils.TextViewTypes.LABELS);

        barDisplay = (TextView) view.findViewById(R.id.barDisplayLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplay, TextViewUtils.TextViewTypes.LABELS);
        barDisplayYesLable = (TextView) view.findViewById(R.id.barDisplayCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayYesLable, TextViewUtils.TextViewTypes.LABELS);

        genderSwitch = (Switch) view.findViewById(R.id.gender);
        CommonUtils.setTextViewStyle(context, genderSwitch, TextViewUtils.TextViewTypes.EDIT_TEXT);




        // The mask "([000]) [000]-[0000]" takes ten digits, so typing 1234567890 shows "(123)
        // 456-7890"; validation and the request strip the punctuation again through getPhoneNumber
        // and getPhoneNumbersCount.
        try {
            phoneNumberMaskedEditText = (EditText) view.findViewById(R.id.phone_number);
            if (phoneNumberMaskedEditText != null) {
                if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_required);

                } else {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_optional);

                }
                MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, final String extractedValue) {
                    }
                });
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMaskedEditText.setVisibility(View.VISIBLE);
            }

            if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                phoneNumberMaskedEditText = (EditText) view.findViewById(R.id.phone_number);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

                MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, final String extractedValue) {
                    }
                });
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);

                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMaskedEditText.setVisibility(View.VISIBLE);
            }

        } catch (NoSuchFieldError ex) {
            Log.v(TAG, "Exception");
            ex.printStackTrace();
        }

        // When the brand hides the postal code, postalCodeEditText stays null, which
        // clearErrorText, getPostalCode and generateUserUpdateData all check for.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            postalCodeLinearLayout = (LinearLayout) view.findViewById(R.id.settings_layout_postal_code);
            postalCodeEditText = (EditText) view.findViewById(R.id.settings_postal_code_value);
            if (incentivioAplication.getBrand().isPostalCodeMandatory()) {
                postalCodeEditText.setHint(R.string.sign_up_postal_code_label_caption_required);
            }
            CommonUtils.setTextViewStyle(context, postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
        }

        pushNotificationLbl = (TextView) view.findViewById(R.id.pushNotificationLabel);
        CommonUtils.setTextViewStyle(context, pushNotificationLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);
        locationServicesLbl = (TextView) view.findViewById(R.id.locationServicesLabel);
        CommonUtils.setTextViewStyle(context, locationServicesLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Its checked state is set from preferences further down, after the rest of the form is
        // built.
        pushNotificationToggleButton = (ToggleButton) view.findViewById(R.id.pushNotification);
        pushNotificationToggleButton.setContentDescription(getString(R.string.accessability_push_notification_text));
        pushNotificationToggleButton.setTextOn(getString(R.string.enable_switch_caption_text_on));
        pushNotificationToggleButton.setTextOff(getString(R.string.enable_switch_caption_text_off));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pushNotificationToggleButton, TextViewUtils.TextViewTypes.BUTTON);
        pushNotificationToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_toggle_button));

        locationServicesToggleButton = (ToggleButton) view.findViewById(R.id.locationServices);
        locationServicesToggleButton.setContentDescription(getString(R.string.accessability_location_service));
        locationServicesToggleButton.setTextOn(getString(R.string.enable_switch_caption_text_on));
        locationServicesToggleButton.setTextOff(getString(R.string.enable_switch_caption_text_off));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), locationServicesToggleButton, TextViewUtils.TextViewTypes.BUTTON);
        locationServicesToggleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_toggle_button));

        LinearLayout optionalGender_ll = (LinearLayout) view.findViewById(R.id.settings_fragment_gender_layout);

        // Used in place of the gender switch when gender is not required; it opens a choice dialog
        // and cannot be typed into.
        optionalGenderEditText = (EditText) view.findViewById(R.id.settings_fragment_edit_text_gender);
        optionalGenderEditText.setHint(R.string.default_gender_caption);
        CommonUtils.setTextViewStyle(context, optionalGenderEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);


        // Starts checked; isUserDataValid refuses to save if the user unchecks it, and the terms
        // screens can change it through onActivityResult.
        termsOfUseCheckBox.setChecked(true);
        termsOfUse = (TextView) view.findViewById(R.id.termOfUse);

        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
        CommonUtils.setTextViewStyle(context, termsOfUse, TextViewUtils.TextViewTypes.LABELS);
        // Same pattern as the SMS label: highlight, disable, launch with the current checkbox
        // states. The email and SMS extras are added only when the brand enables them and the
        // checkbox exists, matching the conditions onActivityResult uses to read them back.
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spannable spannableText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                int textStartPosition = Integer.parseInt(getString(R.string.span_text_start_position));
                spannableText.setSpan(new BackgroundColorSpan(Color.parseColor("#00A3CC")), textStartPosition, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String text = spannableText.toString();
                termsOfUse.setText(spannableText);
                termsOfUse.setClickable(false);
                // Uses the context captured above, not getActivity, to build the intent.
                Intent termsOfUseIntent = new Intent(context, TermsOfUseActivity.class);
                termsOfUseIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                if (iBrandProperties.isEmailSubscribeRequired() && emailSubscribeCheckBox != null) {
                    termsOfUseIntent.putExtra("es_key_is_checked", emailSubscribeCheckBox.isChecked());
                }
                if (iBrandProperties.isSMSMessagingTermsOfUseEnabled() && smsMessageCheckBox != null) {
                    termsOfUseIntent.putExtra("sm_key_is_checked", smsMessageCheckBox.isChecked());
                }
                startActivityForResult(termsOfUseIntent, 8448);

            }
        });

        saveButton = (Button) view.findViewById(R.id.saveButton);
        CommonUtils.setTextViewStyle(context, saveButton, TextViewUtils.TextViewTypes.BUTTON);
        saveButton.setOnClickListener(this);

        changePwdButton = (TextView) view.findViewById(R.id.change_pwd_button);
        changePwdButton.setText(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
        changePwdButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(context, changePwdButton, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // The addresses row is shown only for brands that save delivery addresses; otherwise
        // myAddressesBtn stays null and never matches in onClick.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled()) {
            deliveryAddressesLinearLayout = (LinearLayout) view.findViewById(R.id.my_addresses_layout);
            myAddressesBtn = (TextView) view.findViewById(R.id.my_addresses_button);
            myAddressesBtn.setText(Html.fromHtml(getString(R.string.settings_my_addresses_button_caption_html)));
            myAddressesBtn.setOnClickListener(this);

            CommonUtils.setTextViewStyle(context, myAddressesBtn, TextViewUtils.TextViewTypes.EDIT_TEXT);
            deliveryAddressesLinearLayout.setVisibility(View.VISIBLE);
        }

        // The "myPreference" store is also read by setDOBReceived and setGender for the
        // rather-not-say flags, so it has to be assigned here, before any details response reaches
        // setValues.
        sharedPreferences = getActivity().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        boolean isGCMEnabled = sharedPreferences.getBoolean("isGCMEnabled", true);

        // The local preference is applied first and then overwritten by the server registration
        // flag, so the toggle ends up showing isGCMRegistered. The listener is attached
        // afterwards, so neither call starts a registration task.
        pushNotificationToggleButton.setChecked(isGCMEnabled);
        pushNotificationToggleButton.setChecked(isGCMRegistered());

        pushNotificationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // AsyncTask handles server registration and unregistration
                new GCMServiceManageAsyncTask().execute(isChecked);
                // The toggle stays disabled until the task's onPostExecute, so register and
                // unregister calls cannot overlap.
                buttonView.setEnabled(false);
            }
        });

        // Reflect the current location services state
        if(LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        }else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }
        // A ToggleButton flips its own state before onClick runs; resetting it to
        // previousCheckedState undoes that flip, so the toggle shows the real state until onResume
        // reads it again after the user returns from system settings.
        locationServicesToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationServicesToggleButton.setChecked(previousCheckedState);
                locationServicesToggleButton.setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                thisActivity.startActivity(intent);
            }
        });

        //Otpions container
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            LinearLayout categoryList_ll = (LinearLayout) view.findViewById(R.id.settings_layout_option_category_list);
            categoryList_ll.setVisibility(View.VISIBLE);

            TextView categoryListLbl = (TextView) view.findViewById(R.id.settings_option_category_list_label);
            CommonUtils.setTextViewStyle(context, categoryListLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionOneCheckBox = (CheckBox) view.findViewById(R.id.settings_option_category_list_option_one);
            CommonUtils.setTextViewStyle(context, categoryListOptionOneCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionTwoCheckBox = (CheckBox) view.findViewById(R.id.settings_option_category_list_option_two);
            CommonUtils.setTextViewStyle(context, categoryListOptionTwoCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionThreeCheckBox = (CheckBox) view.findViewById(R.id.settings_option_category_list_option_three);
            CommonUtils.setTextViewStyle(context, categoryListOptionThreeCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionFourCheckBox = (CheckBox) view.findViewById(R.id.settings_option_category_list_option_four);
            CommonUtils.setTextViewStyle(context, categoryListOptionFourCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionFiveCheckBox = (CheckBox) view.findViewById(R.id.settings_option_category_list_option_five);
            CommonUtils.setTextViewStyle(context, categoryListOptionFiveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            LinearLayout optionOne_ll = (LinearLayout) view.findViewById(R.id.settings_layout_option_one);
            optionOne_ll.setVisibility(View.VISIBLE);

            optionOneEditText = (EditText) view.findViewById(R.id.settings_layout_option_one_value);
            CommonUtils.setTextViewStyle(context, optionOneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        } else {
            // Hiding the rows is wrapped because a layout may lack them; a NoSuchFieldError or any
            // other exception is only logged.
            try{

                LinearLayout categoryList_ll = (LinearLayout) view.findViewById(R.id.settings_layout_option_category_list);
                categoryList_ll.setVisibility(View.GONE);

                LinearLayout optionOne_ll = (LinearLayout) view.findViewById(R.id.settings_layout_option_one);
                optionOne_ll.setVisibility(View.GONE);

            }catch (NoSuchFieldError ex) {
                Log.d(TAG, "Exception Occurred: " +ex.getMessage());
            }catch (Exception ex) {
                Log.v(TAG, "Exception Occurred::" +ex.getMessage());
                ex.printStackTrace();
            }
        }

        LoginButton loginButton = (LoginButton) view.findViewById(R.id.authButton);
        // The login button asks only for the public profile permission, and its callbacks only log
        // the outcome, so a Facebook login changes nothing in this form.
        loginButton.setReadPermissions(Arrays.asList("public_profile"));

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v(TAG, "[Facebook] Logged In: " + loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "[Facebook] Log-in Canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(TAG, "[Facebook]Exception: " + exception.toString());
            }
        });


        // To dismiss the error message automatically as soon as the user edits the field
        firstNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                firstNameEditText.setError(null);
            }
        });
        // To dismiss the error message automatically as soon as the user edits the field
        lastNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lastNameEditText.setError(null);
            }
        });

        // The month watcher is attached only if the month field already has text when the view is
        // built.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            if (!dobMonthEditText.getText().toString().trim().isEmpty()) {
                dobMonthEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dobMonthEditText.setError(null);
                    }
                });
            }
        } else {
            // To dismiss the error message automatically as soon as the user selects a date
            dobEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    dobEditText.setError(null);
                }
            });
        }

        // Brands that make gender optional get the dialog-driven text field instead of the
        // two-state switch; getGenderSelected and setGender choose between them by login flow, not
        // by this flag.
        if (!iBrandProperties.isGenderRequired()) {
            genderSwitch.setVisibility(View.GONE);
            optionalGender_ll.setVisibility(View.VISIBLE);
            optionalGenderEditText.setFocusable(false);
            optionalGenderEditText.setClickable(true);
            optionalGenderEditText.setOnClickListener(this);
        }

        // Optional name fields get a different hint here; required ones keep the layout's hint and
        // are checked in isUserDataValid.
        if (!iBrandProperties.isLastNameRequired()) {
            lastNameEditText.setHint(R.string.sign_up_last_name_caption);
        }

        if (!iBrandProperties.isFirstNameRequired()) {
            firstNameEditText.setHint(R.string.sign_up_first_name_caption);
        }
        return view;
    }

    /**
     * Last location state read from LocationUtil, used to undo the toggle's own flip on click.
     */
    private boolean previousCheckedState=false;
    private SharedPreferences sharedPreferences;

    /**
     * Reads the "gcmRegisteredWithServer" flag through CommonUtils; its default for a missing key
     * is decided there.
     */
    private boolean isGCMRegistered() {
        return CommonUtils.getBooleanPreference(getActivity().getApplicationContext(), "gcmRegisteredWithServer");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 8448 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                boolean termsChecked = intent.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(termsChecked);
                // Email and SMS states are read only when the brand enables them and the checkbox
                // exists; a missing extra reads as false and unchecks the box.
                if (iBrandProperties.isEmailSubscribeRequired() && emailSubscribeCheckBox != null) {
                    boolean emailChecked = intent.getBooleanExtra("es_key_is_checked", false);
                    emailSubscribeCheckBox.setChecked(emailChecked);
                }
                if (iBrandProperties.isSMSMessagingTermsOfUseEnabled() && smsMessageCheckBox != null) {
                    boolean smsChecked = intent.getBooleanExtra("sm_key_is_checked", false);
                    smsMessageCheckBox.setChecked(smsChecked);
                }
            }
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
            smsMessagingTermsOfUse.setText(Html.fromHtml(getResources().getString(R.string.sign_up_sms_messaging_caption, getResources().getString(R.string.app_name))));
            smsMessagingTermsOfUse.setClickable(true);

        } else if (callbackManager != null) {
            // Forward other results to the Facebook callback manager
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onStop() {

        try {
            thisActivity.unbindService(userManagementServiceConnection);
        }catch (Exception ex) {
            Log.v(TAG,"Error Occurred: " +ex.getMessage());
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);
        isIdRatherNotSaySelectedForDOB = false;
        dobEditText = null;
        dobMonthEditText = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            Log.d(TAG, "Save button pressed");
            if (isUserDataValid()) {
                isUpdatingUserDetails = true;
                // Errors are cleared only after validation passed, so on a failed check the
                // messages set by isUserDataValid stay visible.
                clearErrorText();
                updateUserDetails();

                // Store the push notification switch state locally.
                SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("isGCMEnabled", pushNotificationToggleButton.isChecked()).apply();
                if (isIdRatherNotSaySelectedForGender) {
                    CommonUtils.saveBooleanPreference(getActivity(),
                            "id_rather_not_say_gender_pref_key", true);
                }
                if (isIdRatherNotSaySelectedForDOB) {
                    CommonUtils.saveBooleanPreference(getActivity(),
                            "id_rather_not_say_dob_pref_key", true);
                }
            }
        } else if (view.getId() == R.id.dob) {
            openDatePicker();
        } else if (view == changePwdButton) {
            Log.d(TAG, "Change Password button clicked.");
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(
                    Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
            spannableText.setSpan(new BackgroundColorSpan(Color.parseColor("#00A3CC")),
                    0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changePwdButton.setText(spannableText);
            changePwdButton.setClickable(false);
            openChangePwdActivity();
        } else if (view == myAddressesBtn) {
            Log.d(TAG, "My Addresses button clicked.");
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable(
                    Html.fromHtml(getString(R.string.settings_my_addresses_button_caption_html)));
            spannableText.setSpan(new BackgroundColorSpan(Color.parseColor("#00A3CC")),
                    0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            myAddressesBtn.setText(spannableText);
            myAddressesBtn.setClickable(false);
            openMyAddressesActivity();
        } else if (view.getId() == R.id.settings_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        } else if (view.getId() == R.id.dob_month && !isAMonthAvailable) {
            MonthPickerDialog();
        }


    }

    private void openGenderSelectionDialog() {
        // No item is preselected (-1); choosing an entry writes its text into the field, and
        // getGenderSelected later maps that text back to "MALE", "FEMALE" or null.
        final String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, genderItems);
        AlertDialog dialogbox = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_optional_gender_dialog_title)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The rather-not-say entry is recognised by a case-insensitive comparison
                        // with its string resource and raises the flag that Save stores.
                        if (genderItems[whichButton].equalsIgnoreCase(
                                getString(R.string.gender_optional_selection_i_d_rather_not_say_text))) {
                            isIdRatherNotSaySelectedForGender = true;
                        } else {
                            isIdRatherNotSaySelectedForGender = false;
                        }
                        optionalGenderEditText.setText(genderItems[whichButton]);
                        dialog.cancel();
                    }
                }).create();
        dialogbox.show();
    }

    /**
     * Clears the errors set by isUserDataValid; phone and postal code are checked for null because
     * brands may leave them unbound.
     */
    private void clearErrorText() {
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            dobMonthEditText.setError(null);
        } else {
            dobEditText.setError(null);
        }
        termsOfUseCheckBox.setError(null);

        if (null != phoneNumberMaskedEditText) {
            phoneNumberMaskedEditText.setError(null);
        }
        if (null != postalCodeEditText) {
            postalCodeEditText.setError(null);
        }
    }

    /**
     * The isAdded check stops a fast second tap from showing the dialog twice. resetSelection
     * re-arms onDateSet, so a date picked in this dialog replaces dateOfBirth.
     */
    private void openDatePicker() {
        if (null == datePickerFragment) {
            datePickerFragment = new DobPickerFragment();
        }
        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            // Sets the process-wide default locale from CommonUtils.getLocale, which affects every
            // later default-locale formatting call, not only this dialog.
            Locale.setDefault(CommonUtils.getLocale());
            datePickerFragment.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * The screen is started right away; one second later the caption is restored and the button
     * made clickable again. getString needs an attached fragment, so the text is restored only
     * when isAdded, while the clickable reset always runs.
     */
    private void openChangePwdActivity() {
        final Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        thisActivity.startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    changePwdButton.setText(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
                }
                changePwdButton.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Same delayed restore as openChangePwdActivity, applied to the addresses button.
     */
    private void openMyAddressesActivity() {
        final Intent intent = new Intent(getActivity(), AddressesActivity.class);
        thisActivity.startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    myAddressesBtn.setText(Html.fromHtml(getString(R.string.settings_my_addresses_button_caption_html)));
                }
                myAddressesBtn.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Checks every field instead of stopping at the first failure, so all error markers show
     * together; returns false if any check that clears isFormValid fails.
     */
    private boolean isUserDataValid() {
        boolean isFormValid = true;
        if (iBrandProperties.isFirstNameRequired()) {
            if (firstNameEditText.getText() == null || Validator.isEmpty(firstNameEditText.getText().toString().trim())) {
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
                isFormValid = false;
            }
        }
        if (iBrandProperties.isLastNameRequired()) {
            if (lastNameEditText.getText() == null || Validator.isEmpty(lastNameEditText.getText().toString().trim())) {
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
                isFormValid = false;
            }

        }
        // An empty email is always an error, whatever the brand flag; the format check with
        // Validator.isValidEmail runs only when the brand requires email.
        if (emailEditText.getText().toString().matches("")) {
            emailEditText.setError(getString(R.string.email_empty_error));
            isFormValid = false;
        } else {
            if (iBrandProperties.isEmailRequired()) {
                if (emailEditText.getText() == null || !Validator.isValidEmail(emailEditText.getText().toString().trim())) {
                    emailEditText.setError(getString(R.string.email_invalid_error));
                    isFormValid = false;
                }
            }
        }

        // Marks the date field, or the month field in birth-month mode, with a fixed English
        // message when it is empty.
        if (iBrandProperties.isDOBRequired()) {
            EditText dobField = iBrandProperties.isSelectBirthMonthEnabled() ? dobMonthEditText : dobEditText;
            if (dobField.getText() == null || Validator.isEmpty(dobField.getText().toString().trim())) {
                dobField.setError("Please select your date of birth");
                isFormValid = false;
            }

        }
        // For optional phone numbers, fewer than ten digits is an error unless the field has no
        // digits at all, which getPhoneNumber reports as a single space. For example "(123) 45"
        // gives five digits and fails, while an empty field passes.
        if (phoneNumberMaskedEditText != null) {
            if (!iBrandProperties.isPhoneNumberRequired()) {
                if ((phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount()  < 10) && !getPhoneNumber().equalsIgnoreCase(" ")) {
                    phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                    isFormValid = false;
                }
            }
        }

        // For required phone numbers, any count under ten fails, an empty field included.
        if (phoneNumberMaskedEditText != null) {
            if (iBrandProperties.isPhoneNumberRequired()) {
                if (phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() <10) {
                    phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                    isFormValid = false;
                }
            }
        }

        // A non-blank postal code must pass Validator.isValidPostalCode; a blank one is an error
        // only when the brand makes it mandatory.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
                if (postalCodeEditText != null) {
                    if (postalCodeEditText.getText() != null && !Validator.isEmpty(postalCodeEditText.getText().toString().trim())) {
                        if (!Validator.isValidPostalCode(postalCodeEditText.getText().toString().trim())) {
                            postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                            isFormValid = false;
                        } else {
                            postalCodeEditText.setError(null);
                        }
                    } else {
                        if(!incentivioAplication.getBrand().isPostalCodeMandatory()){
                            postalCodeEditText.setError(null);
                        }else {
                            postalCodeEditText.setError(getString(R.string.postal_code_empty_error));
                            isFormValid = false;
                        }
                    }

                }
        }

        // An unchecked terms box shows an alert with an OK button that does nothing more, and the
        // form is rejected.
        if (!termsOfUseCheckBox.isChecked()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.terms_of_use_not_accept_error));
            builder.setPositiveButton(getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
            isFormValid = false;
        }

        return isFormValid;
    }

    /**
     * Keeps digits only, so "(123) 456-7890" becomes "1234567890"; with no digits it returns a
     * single space, which isUserDataValid compares against and which generateUserUpdateData sends
     * as the phone number.
     */
    private String getPhoneNumber() {
        String digitsOnly = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        if (digitsOnly.matches("")) {
            digitsOnly = " ";
        }
        return digitsOnly;
    }

    /**
     * Counts digits after dropping mask characters, so a fully filled mask gives 10.
     */
    private int getPhoneNumbersCount() {
        String digitsOnly = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        return digitsOnly.length();
    }

    /**
     * Returns the trimmed postal code, or null when the brand hides the field, the field is
     * unbound or it is blank.
     */
    private String getPostalCode() {
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null) {
                if (!(postalCodeEditText.getText().toString().trim().equalsIgnoreCase(""))) {
                    return postalCodeEditText.getText().toString().trim();
                }
            }
        }
        return null;
    }

    /**
     * Builds the request from the current form: blank names become null, email is sent trimmed,
     * the phone number only when the field exists, and the address carries nothing but the postal
     * code. Language is fixed to "EN" and the acquisition value to "THROUGH_AN_ANDROID".
     */
    private UpdateUserDetailsRequest generateUserUpdateData() {
        UpdateUserDetailsRequest userDetails = new UpdateUserDetailsRequest();
        userDetails.setFirstName(firstNameEditText.getText().toString().trim().equalsIgnoreCase("") ? null : firstNameEditText.getText().toString().trim());
        userDetails.setLastName(lastNameEditText.getText().toString().trim().equalsIgnoreCase("") ? null : lastNameEditText.getText().toString().trim());
        userDetails.setGender(getGenderSelected());
        userDetails.setEmail(emailEditText.getText().toString().trim());

        if (phoneNumberMaskedEditText != null) {
            userDetails.setPhoneNumber(getPhoneNumber());
        }
        if (postalCodeEditText != null) {
            Address address = new Address();
            address.setPostalCode(getPostalCode());
            userDetails.setAddress(address);
        }
        userDetails.setDateOfBirth(getDOBSelected());
        userDetails.setBaseLanguagePrefrerence("EN");
        userDetails.setHowAcquired("THROUGH_AN_ANDROID");
        userDetails.setExtendedAttributes(getExtendedAttributes());

        //Get User Details response stored in cache to get profile image url.
        UserDetailsResponse userDetailsResponseCache = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
        if (userDetailsResponseCache != null) {
            userDetails.setUserProfileImageUrl(userDetailsResponseCache.getUserProfileImageUrl());
        }
        return userDetails;
    }

    /**
     * Returns null when no date is stored or when the full-date field shows the rather-not-say
     * text; otherwise it returns dateOfBirth as stored, for example "1990-1-5" from the picker or
     * the raw server string.
     */
    private String getDOBSelected() {
        if (dateOfBirth.equalsIgnoreCase("")) {
            return null;
        }
        String idRatherNotSayText = getString(R.string.dob_optional_selection_i_d_rather_not_say_text);

        if (dobEditText.getText().toString().trim().equalsIgnoreCase(idRatherNotSayText)) {
            return null;
        }
        return dateOfBirth;
    }

    /**
     * A server date such as "1990-01-05" is kept as-is in the static dateOfBirth, while the local
     * variable below holds the display form "01-05-1990". A date that fails to parse leaves the
     * field text unchanged. A null date shows the rather-not-say text if that preference was
     * stored, and an empty field otherwise.
     */
    private void setDOBReceived(String birthDate) {
        if (birthDate != null) {
            dateOfBirth = birthDate;
            Calendar dateCalendar = getParseDateCalendar(birthDate, "yyyy-MM-dd");
            if (dateCalendar != null) {
                String dateOfBirth = formatDate(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH));
                dobEditText.setText(dateOfBirth);
            }
        } else {
            dateOfBirth = "";
            boolean isIdRatherNotSayId =
                    sharedPreferences.getBoolean("id_rather_not_say_dob_pref_key", false);
            if (isIdRatherNotSayId) {
                dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
            } else {
                dobEditText.setText("");
            }
        }
    }


    /**
     * In the DEFAULT login flow the switch decides, checked meaning "FEMALE"; in other flows the
     * field text is matched against the female and male strings, and anything else, rather-not-say
     * or empty included, gives null.
     */
    private String getGenderSelected() {
        IBrandProperties.LoginFlow loginFlow = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow();
        String genderSelected = "";
        if (loginFlow == IBrandProperties.LoginFlow.DEFAULT) {
            genderSelected = genderSwitch.isChecked() ? "FEMALE" : "MALE";
        } else {
            if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(
                    context.getResources().getString(R.string.optional_gender_selection_female_text))) {
                genderSelected = "FEMALE";
            } else if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(
                    context.getResources().getString(R.string.optional_gender_selection_male_text))) {
                genderSelected = "MALE";
            } else {
                genderSelected = null;
            }

        }
        return genderSelected;
    }

    /**
     * In the DEFAULT flow the switch is only ever checked for "FEMALE" and never unchecked here.
     * Other flows map the value back to the localized text, falling back to the stored
     * rather-not-say preference when the value is neither.
     */
    private void setGender(String genderReceived) {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            if (genderReceived != null && genderReceived.equals("FEMALE")) {
                genderSwitch.setChecked(true);
            }
        } else {
            if (genderReceived != null && genderReceived.equalsIgnoreCase("FEMALE")) {
                optionalGenderEditText.setText(R.string.optional_gender_selection_female_text);
            } else if (genderReceived != null && genderReceived.equalsIgnoreCase("MALE")) {
                optionalGenderEditText.setText(R.string.optional_gender_selection_male_text);
            } else {
                boolean isIdRatherNotSayId =
                        sharedPreferences.getBoolean("id_rather_not_say_gender_pref_key", false);
                if (isIdRatherNotSayId) {
                    optionalGenderEditText.setText(R.string.gender_optional_selection_i_d_rather_not_say_text);
                } else {
                    optionalGenderEditText.setText("");
                }
            }
        }
    }

    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
        stopProgressDialog();
        if (userDetailsResponse == null) {
            Log.d(TAG, "Empty result received for User account details");
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put(CACHE_KEY_SETTINGS_RESPONSE, userDetailsResponse);
            setValues(userDetailsResponse);
            if (isUserUpdatedSuccessfully) {
                thisActivity.onBackPressed();
            }
        }
    }

    private void setValues(UserDetailsResponse response) {
        // The literal string "null" from the server is treated like a missing name and shown as
        // empty.
        firstNameEditText.setText(response.getFirstName() != null && !(response.getFirstName().equalsIgnoreCase("null")) ? response.getFirstName() : "");
        lastNameEditText.setText((response.getLastName() != null && !(response.getLastName().equalsIgnoreCase("null"))) ? response.getLastName() : "");
        if (iBrandProperties.isSelectBirthMonthEnabled()) {
            // In month mode the month comes from the extended attributes and is shown with only
            // its first letter upper-case, so "MARCH" or "march" both show as "March";
            // isAMonthAvailable then blocks the picker.
            String responseMonth = response.getExtendedAttributes() == null ? null : response.getExtendedAttributes().get(getString(R.string.sign_up_user_birth_month_attribute_value));
            if (responseMonth!=null && !responseMonth.equalsIgnoreCase("")){
                isAMonthAvailable = true;
                responseMonth = responseMonth.substring(0,1).toUpperCase() + responseMonth.substring(1).toLowerCase();
                dobMonthEditText.setText(responseMonth);
                dobMonthEditText.setTextColor(Color.parseColor("#808080"));
            }
        } else {
            setDOBReceived(response.getDateOfBirth());
        }
        // The email is shown as returned, null included.
        emailEditText.setText(response.getEmail());
        setGender(response.getGender());
        // Category and option-one values are restored only when the brand enables extended
        // attributes.
        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            setExtendedAttributes(response.getExtendedAttributes());
        }
        if (null != phoneNumberMaskedEditText && !CommonUtils.isStringEmpty(response.getPhoneNumber())) {
            phoneNumberMaskedEditText.setText(response.getPhoneNumber());
        }
        if (null != postalCodeEditText) {
            if (null != response.getAddress() && null != response.getAddress().getPostalCode()) {
                postalCodeEditText.setText(response.getAddress().getPostalCode());
            }
        }
        // For brands whose names are not editable, an "EMPLOYEE" attribute equal to "TRUE",
        // ignoring case, disables both name fields and greys their background.
        if (!iBrandProperties.isFirstNameLastNameEditable()) {
            HashMap<String,String> customAttributes = response.getExtendedAttributes();
            if (customAttributes != null) {
                String isEmployee = customAttributes.get("EMPLOYEE");
                if ("TRUE".equalsIgnoreCase(isEmployee)) {
                    firstNameEditText.setEnabled(false);
                    lastNameEditText.setEnabled(false);
                    firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                    lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                }
            }
        }
        // Movie text fields get a length limit from an integer resource. The bar display attribute
        // is stored inverted: "TRUE" unchecks the box, while a missing value parses as false and
        // checks it, which matches how getExtendedAttributes writes it back.
        if (iBrandProperties.isMovieDetailsRequired()) {
            HashMap<String, String> customAttributes = response.getExtendedAttributes();
            if (null != customAttributes) {
                if (null != favoriteMovieEditText) {
                    favoriteMovieEditText.setText(customAttributes.get(getString(R.string.sign_up_favorite_movie_attribute_key)));
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                    favoriteMovieEditText.setFilters(fArray);
                }
                if (null != favoriteMovieQuoteEditText) {
                    favoriteMovieQuoteEditText.setText(customAttributes.get(getString(R.string.sign_up_favorite_movie_quote_attribute_key)));
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                    favoriteMovieQuoteEditText.setFilters(fArray);
                }
                if (null != barDisplayCheckBox) {
                    boolean barDisplayboolean = Boolean.parseBoolean(customAttributes.get(getString(R.string.sign_up_bar_display_check_box_value_attribute_key)));
                    barDisplayCheckBox.setChecked(!barDisplayboolean);
                }
            }
        }

        // Boolean.parseBoolean accepts "true" in any case; a missing or other value unchecks the
        // box.
        if (iBrandProperties.isEmailSubscribeRequired()) {
            HashMap<String, String> customAttributes = response.getExtendedAttributes();
            if (null != customAttributes) {
                boolean emailboolean = Boolean.parseBoolean(customAttributes.get(getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key)));
                emailSubscribeCheckBox.setChecked(emailboolean);
            }
        }
        if (iBrandProperties.isSMSMessagingTermsOfUseEnabled()) {
            HashMap<String, String> customAttributes = response.getExtendedAttributes();
            if (null != customAttributes) {
                boolean smmBoolean = Boolean.parseBoolean(customAttributes.get(getString(R.string.sign_up_sms_messaging_termsofuse_check_box_value_attribute_key)));
                smsMessageCheckBox.setChecked(smmBoolean);
            }
        }
    }


    /**
     * Collects brand-specific fields into the attribute map sent with the update; keys come from
     * string resources, and disabled features add no key.
     */
    private HashMap<String, String> getExtendedAttributes() {
        HashMap<String, String> extendedAttributes = new HashMap<String, String>();
        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            // A blank option-one field is sent as a null value under its key, not left out.
            if (optionOneEditText != null && !(optionOneEditText.getText().toString().trim().equalsIgnoreCase(""))) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), optionOneEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }
            ArrayList<String> categoryListItems = new ArrayList<String>();
            if (categoryListOptionOneCheckBox != null) {
                if (categoryListOptionOneCheckBox.isChecked()) {
                    categoryListItems.add(getResources().getString(R.string.sign_up_option_category_list_option_one));
                }
            }
            if (categoryListOptionTwoCheckBox != null) {
                if (categoryListOptionTwoCheckBox.isChecked()) {
                    categoryListItems.add(getResources().getString(R.string.sign_up_option_category_list_option_two));
                }
            }
            if (categoryListOptionThreeCheckBox != null) {
                if (categoryListOptionThreeCheckBox.isChecked()) {
                    categoryListItems.add(getResources().getString(R.string.sign_up_option_category_list_option_three));
                }
            }
            if (categoryListOptionFourCheckBox != null) {
                if (categoryListOptionFourCheckBox.isChecked()) {
                    categoryListItems.add(getResources().getString(R.string.sign_up_option_category_list_option_four));
                }
            }
            if (categoryListOptionFiveCheckBox != null) {
                if (categoryListOptionFiveCheckBox.isChecked()) {
                    categoryListItems.add(getResources().getString(R.string.sign_up_option_category_list_option_five));
                }
            }
            //Construct JSON Array
            String jsonString = "[";

            for (int i = 0; i < categoryListItems.size(); i++) {
                jsonString += "'" + categoryListItems.get(i) + "'";
                if (i < categoryListItems.size() - 1) {
                    jsonString += ",";
                }
            }
            jsonString += "]";
            extendedAttributes.put(getResources().getString(R.string.sign_up_option_category_list_option_value), jsonString);
        }
        // The postal code is also sent here, possibly null, besides the Address object in
        // generateUserUpdateData.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            extendedAttributes.put(getResources().getString(R.string.sign_up_postal_code_attribute_key), getPostalCode());
        }
        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {
            if (favoriteMovieEditText != null && !(favoriteMovieEditText.getText().toString().trim().equalsIgnoreCase(""))) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), favoriteMovieEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), "");
            }
            if (favoriteMovieQuoteEditText != null && !(favoriteMovieQuoteEditText.getText().toString().trim().equalsIgnoreCase(""))) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }
            // Inverted on purpose to match setValues: a checked box is sent as "FALSE".
            if (null != barDisplayCheckBox) {
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "FALSE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");
                }
            }
        }
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            if (null != emailSubscribeCheckBox) {
                if (emailSubscribeCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "TRUE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "FALSE");
                }
            }
        }
        if (incentivioAplication.getBrand().isSMSMessagingTermsOfUseEnabled()) {
            if (null != smsMessageCheckBox) {
                if (smsMessageCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_sms_messaging_termsofuse_check_box_value_attribute_key), "TRUE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_sms_messaging_termsofuse_check_box_value_attribute_key), "FALSE");
                }
            }
        }
        // While the month field has text the picked birthMonth is sent, or the field's upper-cased
        // text when the month came from the server; an empty field sends an empty string.
        if (incentivioAplication.getBrand().isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null && !(dobMonthEditText.getText().toString().trim().equalsIgnoreCase(""))) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value),
                        isAMonthAvailable ? dobMonthEditText.getText().toString().trim().toUpperCase() : birthMonth);
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value), "");
            }
        }
        return extendedAttributes;
    }

    /**
     * Each section needs a non-null map and the matching key; checkboxes are only ever set to
     * checked here, never cleared, so boxes checked earlier stay checked.
     */
    private void setExtendedAttributes(HashMap<String, String> extendedAttrs) {
        if (extendedAttrs != null && extendedAttrs.containsKey(getResources().getString(R.string.sign_up_layout_option_one_value)) && optionOneEditText != null) {
            optionOneEditText.setText(extendedAttrs.get(getResources().getString(R.string.sign_up_layout_option_one_value)));
        }
        if (extendedAttrs != null && extendedAttrs.containsKey(getResources().getString(R.string.sign_up_option_category_list_option_value))) {
            Log.v(TAG, "Extended Attributes:CategoryList::" + extendedAttrs.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
            try {
                JSONArray categoryListItems = new JSONArray(extendedAttrs.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
                for (int i = 0; i < categoryListItems.length(); i++) {
                    String categoryOption = categoryListItems.getString(i);
                    if (categoryOption != null) {
                        if (categoryOption.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_one))) {
                            if (categoryListOptionOneCheckBox != null) {
                                categoryListOptionOneCheckBox.setChecked(true);
                            }
                        }
                        if (categoryOption.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_two))) {
                            if (categoryListOptionTwoCheckBox != null) {
                                categoryListOptionTwoCheckBox.setChecked(true);
                            }
                        }
                        if (categoryOption.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_three))) {
                            if (categoryListOptionThreeCheckBox != null) {
                                categoryListOptionThreeCheckBox.setChecked(true);
                            }
                        }
                        if (categoryOption.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_four))) {
                            if (categoryListOptionFourCheckBox != null) {
                                categoryListOptionFourCheckBox.setChecked(true);
                            }
                        }
                        if (categoryOption.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_five))) {
                            if (categoryListOptionFiveCheckBox != null) {
                                categoryListOptionFiveCheckBox.setChecked(true);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.v(TAG, "Extended Attributes:JSONException::" + ex.getMessage());
                ex.printStackTrace();
            } catch (NoSuchFieldError ex) {
                Log.v(TAG, "Extended Attributes:NoSuchFieldError::" + ex.getMessage());
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.v(TAG, "Extended Attributes:Exception::" + ex.getMessage());
                ex.printStackTrace();
            }

        }
        // Same month handling as setValues, but only when the month field is bound.
        if (extendedAttrs != null && extendedAttrs.containsKey(getResources().getString(R.string.sign_up_user_birth_month_attribute_value)) && dobMonthEditText != null) {
            String responseMonth = extendedAttrs.get(getResources().getString(R.string.sign_up_user_birth_month_attribute_value));
            if (responseMonth != null && !responseMonth.isEmpty()){
                isAMonthAvailable = true;
                responseMonth = responseMonth.substring(0,1).toUpperCase() + responseMonth.substring(1).toLowerCase();
                dobMonthEditText.setText(responseMonth);
                dobMonthEditText.setTextColor(Color.parseColor("#808080"));
            }
        }
    }

    @Override
    public void onGetUserDetailsError(IncentivioException userDetailsException) {
        stopProgressDialog();
        if (userDetailsException.getErrorDescription() != null) {
            if (userDetailsException.getErrorDescription().equalsIgnoreCase("invalid_token")
                    || userDetailsException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                CommonUtils.redirectSignIn(baseFragmentStatusListener);
            } else if (userDetailsException.getErrorMessage() != null
                    && !userDetailsException.getErrorMessage().equalsIgnoreCase("Error")
                    && userDetailsException.getErrorDescription() != null
                    && !userDetailsException.getErrorDescription().equalsIgnoreCase("Error")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        userDetailsException.getErrorDescription());
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse userDetailsResponse) {
        stopProgressDialog();
        isUpdatingUserDetails = false;
        if (userDetailsResponse == null) {
            Toast.makeText(getActivity(), R.string.message_user_account_update_failed, Toast.LENGTH_LONG).show();
        } else {
            if (userDetailsResponse.getStatusCode() == 200) {
                Toast.makeText(getActivity(), R.string.message_user_account_update_success, Toast.LENGTH_LONG).show();
                isUserUpdatedSuccessfully = true;
            }
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);
            if (incentivioAplication.getBrand().isDrawerProfileEnabled()) {

                try {
                    thisActivity.unbindService(userManagementServiceConnection);
                    loadUserDetailsFromService();
                }catch (Exception ex) {
                    Log.v(TAG,"Error Occurred: " +ex.getMessage());
                }
            } else {
                if (isUserUpdatedSuccessfully) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                        thisActivity.onBackPressed();
                    } else {
                        // This branch requires the host activity to be MainActivity, since the
                        // cast fails otherwise.
                        FragmentManager fm = getFragmentManager();
                        ((MainActivity) getActivity()).loadHomeFragment(fm);
                    }
                }
            }
        }

    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException userDetailsException) {
        stopProgressDialog();
        if (userDetailsException != null) {
            if (userDetailsException.getErrorDescription() != null
                    && (userDetailsException.getErrorDescription().equalsIgnoreCase("invalid_token")
                    || userDetailsException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
                }
            } else if (userDetailsException.getErrorMessage() != null
                    && !userDetailsException.getErrorMessage().equalsIgnoreCase("Error")
                    && !userDetailsException.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                    && userDetailsException.getErrorDescription() != null
                    && !userDetailsException.getErrorDescription().equalsIgnoreCase("Error")) {

                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        userDetailsException.getErrorDescription());

            } else if (userDetailsException.getErrorMessage() != null
                    && userDetailsException.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                    && userDetailsException.getErrorDescription() != null
                    && userDetailsException.getErrorDescription().contains("javax.net.ssl.SSLException")) {
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                        null);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }


    /**
     * The dialog cannot be cancelled, so the form stays blocked until a service callback calls
     * stopProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing, so a dialog that was never shown
     * is reused by the next showProgressDialog.
     */
    private void stopProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void getUserDetails() {
        // Without a connection no request is sent and a no-internet dialog offers retry, which
        // comes back here because isUpdatingUserDetails is false.
        if(CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog();
            try {
                userManagementService.getUserAccountDetails();
            } catch (IncentivioException e) {
                e.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void updateUserDetails() {
        // An SDK exception while sending is shown as a no-internet dialog; its RETRY rebuilds the
        // request from the current form.
        if(CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog();
            try {
                userManagementService.updateUserAccountDetails(generateUserUpdateData());
            } catch (IncentivioException e) {
                e.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(thisActivity);
    }

    /**
     * Asynchronous service manage user GCM preferences.
     */
    class GCMServiceManageAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... value) {
            boolean isGCMEnabled = value[0];
            String deviceId = CommonUtils.getStringPreference(getActivity().getApplicationContext(), "gcmDeviceId");
            if(isGCMEnabled) {
                ServerUtilities.register(getActivity(), deviceId);
            } else {
                ServerUtilities.unregister(getActivity(), deviceId);
            }
            CommonUtils.saveBooleanPreference(getActivity(), "isGCMEnabled", isGCMEnabled);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            if (pushNotificationToggleButton != null) {
                pushNotificationToggleButton.setEnabled(true);
            }
        }

    }

    /**
     * Shows the month names from a string array with nothing preselected; choosing one stores its
     * upper-cased form in birthMonth, for example "MARCH", while the field shows the name as
     * listed. The window is given a fixed pixel size after show.
     */
    public void MonthPickerDialog() {
        String months[] = getResources().getStringArray(R.array.month_selection);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, months);
        AlertDialog dialogbox = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.birth_month_dialog_title)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        birthMonth = months[whichButton].toUpperCase();
                        dobMonthEditText.setText(months[whichButton]);
                        dobMonthEditText.setError(null);
                        dialog.cancel();
                    }
                }).create();
        dialogbox.show();
        dialogbox.getWindow().setLayout(1400, 970);
    }
    /**
     * A public static nested dialog fragment, as the framework needs in order to recreate it; it
     * talks to the screen only through the outer class's static fields dobEditText, dateOfBirth
     * and isIdRatherNotSaySelectedForDOB.
     */
    public static class DobPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Gate for onDateSet: resetSelection sets it, while cancelling or choosing rather-not-say
         * clears it so no date is stored.
         */
        boolean setDate = true;

        /**
         * Created on first use and kept across shows, so when the field text does not parse the
         * picker opens on the previously used date.
         */
        Calendar calendar;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (null == calendar) {
                calendar = Calendar.getInstance();
            }
            SimpleDateFormat sdfNew = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            try {
                Date date = sdfNew.parse(dobEditText.getText().toString().trim().replace('-', '/'));
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDOBRequired()) {
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getResources().getString(R.string.dob_optional_selection_i_d_rather_not_say_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the gate, writing the rather-not-say text and emptying
                                // dateOfBirth together make getDOBSelected return null on Save.
                                setDate = false;
                                isIdRatherNotSaySelectedForDOB = true;
                                dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                                dateOfBirth = "";
                                dialog.dismiss();
                            }
                        });
            }
            return datePickerDialog;
        }

        /**
         * Called by openDatePicker before each show to re-arm the gate.
         */
        public void resetSelection() {
            setDate = true;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Clearing the gate means a later onDateSet call stores no date.
            setDate = false;
            super.onCancel(dialog);
        }

        public void setDate(int year, int month, int day){
            calendar.set(year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (setDate) {
                dateOfBirth = year + "-" + (month + 1) + "-" + day;
                dobEditText.setText(formatDate(year, month, day));
                dobEditText.setError(null);
            } else {
                dateOfBirth = "";
            }
        }
    }
    /**
     * Stores the listener that onCreateView uses to enable the host's config button.
     */
    public void setListener(FragmentHostActivity.ConfigSettingEnableListener listener) {
        configEnableListener = listener;
    }
}
