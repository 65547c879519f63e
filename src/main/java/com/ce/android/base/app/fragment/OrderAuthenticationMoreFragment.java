/*
 * Confirms a signed-in user's first name, last name and phone number before an order continues.
 * When the view is created it fetches account details through a bound user-management service and
 * fills the form. If those details are complete and valid, it goes straight on; otherwise it shows
 * the form. Pressing Done sends only changed values as an update. Next, if the app config has gift
 * cards active, a gift-card service is bound and the user's card is looked up. The successful
 * paths end in proceedWithDone, which stores a Customer in OrderManager and notifies the listener,
 * while two error flags record which request to repeat on retry or service reconnection.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.HashMap;

public class OrderAuthenticationMoreFragment extends BaseFragment implements
        GiftCardListener {
    public static final String ORDER_AUTH_MORE_INFO_FRG_TAG = "order_auth_more_info_frg_tag";
    private static final String TAG = "OrderAuthenticationMoreFragment";

    /**
     * Called from proceedWithDone once the customer is stored; when null, proceedWithDone only
     * dismisses the progress dialog.
     */
    private OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener;

    /**
     * Made visible only in onGetUserDetailsSuccess, when the fetched details are incomplete or
     * fail validation.
     */
    private LinearLayout llContainer;

    /**
     * Built lazily by showProgressDialog and set back to null by stopProgressDialog, so each show
     * after a stop creates a fresh dialog.
     */
    private ProgressDialog progressDialog;

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberMaskedEditText;

    /**
     * Set by setUserValues from the last successful fetch. isUpdated, updateUserDetails and
     * proceedWithDone dereference it, so they depend on that fetch having completed.
     */
    private UserDetailsResponse userDetailsResponse;

    /**
     * These flags double as pending markers. Retry and onServiceConnected check the fetch flag
     * first, so a failed fetch is repeated before a failed update.
     */
    private boolean isGetUserDetailsError;
    private boolean isUpdateUserDetailsError;

    /**
     * Null until binding completes. Each request binds on demand when its service is null, and the
     * connection callback then replays the request.
     */
    private UserManagementService userManagementService;
    private GiftCardService giftCardService;

    /**
     * Both are read in onCreate and passed to IntercomManager after a successful fetch.
     */
    private int deviceHeight;
    private String appEnv;

    /**
     * Sets the listener, dialog, details and both flags to their starting values, which match Java
     * field defaults.
     */
    public OrderAuthenticationMoreFragment() {
        orderAuthenticationMoreInfoListener = null;
        progressDialog = null;
        userDetailsResponse = null;
        isGetUserDetailsError = false;
        isUpdateUserDetailsError = false;
    }

    /**
     * Implemented by the host to continue once OrderManager holds the customer.
     */
    public interface OrderAuthenticationMoreInfoListener {
        void onDoneButtonClicked();
    }

    /**
     * Ignores button events from CUSTOM_ERROR dialogs. For every other dialog type, dismiss signs
     * the user out and retry repeats whichever request is flagged as failed.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(
                CustomAlertDialog.ButtonEvent buttonEvent,
                CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {

                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");

                        // Dismissing any non-custom error dialog, including the no-internet one,
                        // forces sign-out through CommonUtils.
                        CommonUtils.forceSignOut(getActivity());
                        break;

                    case RETRY:

                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // An update retry validates the form again and is only sent if a field
                        // differs from the fetched details.
                        if (isGetUserDetailsError) {

                            getUserDetails();

                        } else if (isUpdateUserDetailsError) {
                            if (isValidData()) {

                                if (isUpdated()) {
                                    updateUserDetails();
                                }
                            }
                        }

                        break;
                }
            }
        }
    };

    private UserManagementListener userManagementListener = new UserManagementListener() {

        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse response) {

            // Cleared so a later retry does not fetch again.
            isGetUserDetailsError = false;

            Log.v(TAG, "Received User Detail:" + response);

            if (response != null) {

                // The form is filled before the decision below, so a form shown to the user is
                // already pre-populated.
                setUserValues(response);

                // Complete details that also pass isValidData skip the form, and the progress
                // dialog stays up while checkout continues. Example: a stored phone of 5551234 has
                // only seven digits, so validation fails, the phone field shows its error and the
                // container is revealed.
                if (isUserDetailsAvailable(response)) {

                    if (isValidData()) {
                        proceedToPaymentWithGiftCardIntegration();
                    } else {
                        stopProgressDialog();

                        llContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    stopProgressDialog();

                    llContainer.setVisibility(View.VISIBLE);
                }

                // Runs after either branch above, so chat registration happens whether or not the
                // form was shown.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData() != null) {
                    IntercomManager.registerIntercomChat(
                            appEnv,
                            response,
                            IncentivioAplication
                                    .getIncentivioAplicationInstance()
                                    .getBrand().getIntercomChatData(),
                            deviceHeight);
                }

            } else {
                // A null body is treated as a generic failure.
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getActivity()
                        .getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        }

        @Override
        public void onGetUserDetailsError(IncentivioException exception) {
            // Set so Retry or a service reconnection fetches the details again.
            isGetUserDetailsError = true;
            Log.v(TAG, "[onGetUserDetailsError]Exception Occurred:" + exception);

            stopProgressDialog();

            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
            isUpdateUserDetailsError = false;

            Log.v(TAG, "Received Update User Detail:" + response);

            // No new fetch follows, so userDetailsResponse keeps its old values. proceedWithDone
            // reads the names and phone from the fields instead.
            if (response != null) {
                proceedToPaymentWithGiftCardIntegration();


            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getActivity()
                                .getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException exception) {
            isUpdateUserDetailsError = true;
            stopProgressDialog();
            // The error description is checked for null before use. An
            // expired or rejected token goes to sign-in rather than showing an error dialog.
            if (exception.getErrorDescription() != null && ((exception.getErrorDescription()
                    .equalsIgnoreCase("invalid_token")) ||
                    (exception.getErrorDescription()
                            .equalsIgnoreCase("unauthorized")))) {
                CommonUtils.redirectSignIn(baseFragmentStatusListener);
            } else if ((exception.getErrorMessage() != null &&
                    !exception.getErrorMessage().equalsIgnoreCase("Error") &&
                    !exception.getErrorMessage().equalsIgnoreCase("Exception Occurred.") &&
                    exception.getErrorDescription() != null && !exception.getErrorDescription().equalsIgnoreCase("Error"))) {

                // Shows the server's description verbatim, but only when the message and
                // description are present and are not the generic placeholders. The dialog
                // listener ignores CUSTOM_ERROR button events.
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        exception.getErrorDescription());
            } else if ((exception.getErrorMessage() != null &&
                    exception.getErrorMessage().equalsIgnoreCase("Exception Occurred.") &&
                    exception.getErrorDescription() != null &&
                    exception.getErrorDescription().contains("javax.net.ssl.SSLException"))) {

                // A message of "Exception Occurred." whose description mentions an SSLException is
                // reported as a lost connection.
                CommonUtils.displayAlertDialog(getActivity().getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                        null);

            } else {


                // Any remaining failure falls back to the generic error dialog.
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        }
    };

    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // The binder is expected to be the SDK's LocalBinder, which hands back the service
            // instance.
            userManagementService = (UserManagementService) ((LocalBinder) service)
                    .getService();

            if (userManagementService != null) {

                userManagementService
                        .setUserManagementListener(userManagementListener);

                // Binding only starts after a request found the service null and set its flag.
                // Example: the first getUserDetails call finds no service, sets
                // isGetUserDetailsError and binds; when the connection arrives here,
                // getUserDetails runs again with the service present.
                if (isGetUserDetailsError) {
                    getUserDetails();
                } else if (isUpdateUserDetailsError) {
                    if (isValidData()) {
                        if (isUpdated()) {
                            updateUserDetails();
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Nulling the service makes the next request bind again.
            userManagementService = null;
        }
    };


    private final ServiceConnection giftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            giftCardService = (GiftCardService) ((LocalBinder) service).getService();
            if (giftCardService != null) {
                giftCardService.setGiftCardListener(OrderAuthenticationMoreFragment.this);
                // Binding starts only from getGiftCard, so the lookup resumes here once the
                // service is available.
                getGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            giftCardService = null;
        }
    };


    /**
     * Without a connection, or if the request throws, the lookup is skipped and checkout continues
     * through proceedWithDone, as it does on a gift card error.
     */
    private void getGiftCard() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (giftCardService != null) {
                try {
                    // The listener is set again on every call, so results always reach this
                    // fragment.
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(null);
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                    proceedWithDone();
                }
            } else {

                // The lookup continues in giftCardConnection.onServiceConnected once binding
                // completes.
                Intent giftCardIntent = new Intent(getActivity(), GiftCardService.class);
                getActivity().bindService(giftCardIntent, giftCardConnection, Context.BIND_AUTO_CREATE);
            }

        } else {

            Log.e(TAG, "No internet");
            proceedWithDone();
        }
    }


    @Override
    public void onGiftCardSuccess(GiftCardResponse giftCardResponse) {

        // Only a response carrying a card identifier becomes the order's default gift card.
        // Checkout continues in either case.
        if (giftCardResponse != null && giftCardResponse.getCardIdentifier() != null) {
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(giftCardResponse);
        }

        proceedWithDone();
    }

    @Override
    public void onGiftCardError(IncentivioException e) {
        // A failed gift-card lookup does not block checkout.
        proceedWithDone();

    }

    public void setOrderAuthenticationMoreInfoListener(
            OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener) {
        this.orderAuthenticationMoreInfoListener = orderAuthenticationMoreInfoListener;
    }

    /**
     * Requires all three values to be non-blank after trimming. Phone length is checked separately
     * by isPhoneNumberValid.
     */
    private boolean isUserDetailsAvailable(UserDetailsResponse response) {

        return (response != null
                && response.getLastName() != null
                && !response.getLastName().trim().equalsIgnoreCase("")
                && response.getFirstName() != null
                && !response.getFirstName().trim().equalsIgnoreCase("")
                && response.getPhoneNumber() != null && !response
                .getPhoneNumber().trim().equalsIgnoreCase(""));
    }

    /**
     * Stores the response and fills the form. The phone field is left untouched when the stored
     * number is empty, so its hint stays visible.
     */
    private void setUserValues(UserDetailsResponse userDetailsResponse) {
        if (userDetailsResponse != null) {
            this.userDetailsResponse = userDetailsResponse;

            firstNameEditText
                    .setText((userDetailsResponse.getFirstName() != null) ? userDetailsResponse
                            .getFirstName() : "");

            lastNameEditText
                    .setText((userDetailsResponse.getLastName() != null) ? userDetailsResponse
                            .getLastName() : "");

            if (!CommonUtils.isStringEmpty(userDetailsResponse.getPhoneNumber())) {
                // This text passes through the mask listener attached in onCreateView, which
                // formats it.
                phoneNumberMaskedEditText.setText(userDetailsResponse.getPhoneNumber());
            }

            // Names are locked only when the brand disallows editing them and the EMPLOYEE
            // extended attribute equals "TRUE", ignoring case.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFirstNameLastNameEditable() && userDetailsResponse.getExtendedAttributes() != null && "TRUE".equalsIgnoreCase(userDetailsResponse.getExtendedAttributes().get("EMPLOYEE"))) {
                firstNameEditText.setEnabled(false);
                lastNameEditText.setEnabled(false);
                firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
            }
        }
    }

    private void getUserDetails() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (userManagementService != null) {

                userManagementService
                        .setUserManagementListener(userManagementListener);

                try {
                    // The result arrives asynchronously in userManagementListener. The progress
                    // dialog is shown only after the request is issued without throwing.
                    userManagementService.getUserAccountDetails();

                    showProgressDialog();

                } catch (IncentivioException e) {

                    // Flagged so Retry on the generic error dialog repeats the fetch.
                    isGetUserDetailsError = true;
                    e.printStackTrace();

                    CommonUtils.displayAlertDialog(getActivity()
                            .getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                            null);
                }

            } else {

                // Marks the fetch as pending, so onServiceConnected replays it after binding.
                isGetUserDetailsError = true;

                Intent serviceIntent = new Intent(getActivity()
                        .getApplicationContext(), UserManagementService.class);

                getActivity().bindService(serviceIntent,
                        userManagementServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }

        } else {

            // Flagged so Retry on the no-internet dialog fetches again.
            isGetUserDetailsError = true;

            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(getActivity());

            // The title feature has to be requested before the dialog is first shown.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));

            // Not cancelable, so only stopProgressDialog closes it while a request or checkout
            // step is running.
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        // A dialog that exists but is not showing is kept and reused by the next
        // showProgressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private int getPhoneNumbersCount() {
        String input = phoneNumberMaskedEditText.getText().toString();
        // Keeps digits only. Example: "(555) 123-4567" becomes "5551234567", a count of 10.
        return input.replaceAll("[^0-9]", "").length();
    }

    private String getPhoneNumber() {
        String input = phoneNumberMaskedEditText.getText().toString();
        // Example: "(555) 123-4567" becomes "5551234567", the form sent to the server and stored
        // on the Customer.
        return input.replaceAll("[^0-9]", "");
    }

    @Override
    public void onDestroy() {

        // Each unbind has its own try. Unbinding a connection that was never bound throws, and
        // catching that lets the other unbind and super.onDestroy still run.
        try {
            getActivity().unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            getActivity().unbindService(giftCardConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceHeight = (getResources().getDisplayMetrics()).heightPixels;

        SharedPreferences preferences = getActivity().getSharedPreferences("myPreference", Activity.MODE_PRIVATE);
        // Falls back to "Production" when the key is absent. The null check below covers a null
        // read.
        appEnv = preferences.getString("app_environment",
                "Production");

        if (appEnv == null) {
            appEnv = "Production";// Set production as default
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;

        //load layout based on brand app theme
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            rootView = inflater.inflate(R.layout.fragment_order_authentication_more_card,
                    container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_order_authentication_more,
                    container, false);
        }

        TextView shortDescTextView = (TextView) rootView.findViewById(R.id.description_text);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), shortDescTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        CommonUtils.setupSurface(rootView, getActivity());

        llContainer = (LinearLayout) rootView
                .findViewById(R.id.ll_container);

        Button doneButton = (Button) rootView
                .findViewById(R.id.fragment_auth_more_info_done_button);

        CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.v(TAG, "Done Button Clicked.");

                // Validation marks each bad field. Unchanged valid values skip the update call and
                // go straight on.
                if (isValidData()) {
                    // Call Update user details API in case of any change in
                    // values
                    if (isUpdated()) {

                        updateUserDetails();

                    } else {

                        proceedToPaymentWithGiftCardIntegration();

                    }

                }
            }

        });

        firstNameEditText = (EditText) rootView
                .findViewById(R.id.fragment_auth_more_info_first_name_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        lastNameEditText = (EditText) rootView
                .findViewById(R.id.fragment_auth_more_info_last_name_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        phoneNumberMaskedEditText = (EditText) rootView
                .findViewById(R.id.fragment_auth_more_info_phone_number_masked_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));

        // In this mask each [000] group is a run of required digit slots. The result is a
        // ten-digit number shown as a bracketed area code, three digits, a dash and four digits.
        MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, final String extractedValue) {

                    }
                });

        phoneNumberMaskedEditText.addTextChangedListener(listener);

        // The same listener also handles focus changes, as the input-mask library expects.
        phoneNumberMaskedEditText.setOnFocusChangeListener(listener);

        // The fetch starts on every view creation, after the fields are bound, because the success
        // callback writes into them.
        getUserDetails();

        return rootView;
    }

    private void proceedToPaymentWithGiftCardIntegration() {

        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // The gift-card step runs only when app config holds an active gift-card setting.
        // Otherwise checkout finishes immediately.
        if (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive()) {
            getGiftCard();
        } else {
            proceedWithDone();
        }
    }


    private void updateUserDetails() {

        Log.v(TAG, "Updating User data.");

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (userManagementService != null) {

                userManagementService
                        .setUserManagementListener(userManagementListener);

                try {
                    // Names come from the fields and the phone is reduced to digits. Gender, email
                    // and date of birth are copied from the fetched details, with language and
                    // acquisition source fixed.
                    UpdateUserDetailsRequest updateUserDetailsRequest = new UpdateUserDetailsRequest();
                    updateUserDetailsRequest.setFirstName(firstNameEditText
                            .getText().toString());
                    updateUserDetailsRequest.setLastName(lastNameEditText
                            .getText().toString());
                    updateUserDetailsRequest.setPhoneNumber(getPhoneNumber());

                    updateUserDetailsRequest.setGender(userDetailsResponse
                            .getGender());
                    updateUserDetailsRequest.setEmail(userDetailsResponse
                            .getEmail());
                    updateUserDetailsRequest
                            .setDateOfBirth(userDetailsResponse.getDateOfBirth());
                    updateUserDetailsRequest
                            .setBaseLanguagePrefrerence("EN");
                    updateUserDetailsRequest
                            .setHowAcquired("THROUGH_AN_ANDROID");

                    // Sends an empty extended-attributes map, not the one from the fetched
                    // details.
                    updateUserDetailsRequest.setExtendedAttributes(new HashMap<>());

                    userManagementService
                            .updateUserAccountDetails(updateUserDetailsRequest);

                    showProgressDialog();

                } catch (IncentivioException e) {
                    e.printStackTrace();

                    CommonUtils.displayAlertDialog(getActivity()
                            .getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                            null);
                }

            } else {

                // Marks the update as pending, so onServiceConnected validates and sends it after
                // binding.
                isUpdateUserDetailsError = true;

                Intent serviceIntent = new Intent(getActivity()
                        .getApplicationContext(), UserManagementService.class);

                getActivity().bindService(serviceIntent,
                        userManagementServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    /**
     * Names are compared ignoring case, so changing "ann" to "Ann" does not count as an update.
     */
    private boolean isUpdated() {

        boolean result = !firstNameEditText.getText().toString()
                .equalsIgnoreCase(userDetailsResponse.getFirstName())
                || !lastNameEditText.getText().toString()
                .equalsIgnoreCase(userDetailsResponse.getLastName());

        String phoneNumber = phoneNumberMaskedEditText.getText().toString();
        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace("-", "");
        // Strips the mask characters. Example: "(555) 123-4567" becomes "5551234567", which is
        // then compared with the stored number.
        phoneNumber = phoneNumber.replace(" ", "");

        result = !phoneNumber
                .equalsIgnoreCase(userDetailsResponse.getPhoneNumber())
                || result;

        return result;
    }

    /**
     * Besides returning the result, this sets or clears each field's error message as a side
     * effect.
     */
    private boolean isValidData() {

        // Non-short-circuit so every field shows its own error
        return isFirstNameValid() & isLastNameValid() & isPhoneNumberValid();

    }

    private boolean isFirstNameValid() {

        if (firstNameEditText.getText().toString().trim().isEmpty()) {
            firstNameEditText.setError(getString(R.string.first_name_empty_error));

            return false;
        } else {

            firstNameEditText.setError(null);

            return true;
        }
    }

    private boolean isLastNameValid() {

        if (lastNameEditText.getText().toString().trim().isEmpty()) {

            lastNameEditText.setError(getString(R.string.last_name_empty_error));

            return false;
        } else {

            lastNameEditText.setError(null);

            return true;
        }
    }

    private boolean isPhoneNumberValid() {

        // Needs at least ten digits after stripping non-digits, and extra digits are accepted.
        // Example: "(555) 123-456" has nine digits and gets the error.
        if (phoneNumberMaskedEditText.getText().toString().trim().isEmpty()
                || getPhoneNumbersCount() < 10) {

            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));

            return false;

        } else {

            phoneNumberMaskedEditText.setError(null);

            return true;
        }
    }


    private void proceedWithDone() {

        // The names and phone come from the current fields, while email and user id come from the
        // fetched details, so a successful fetch must have happened first.
        Customer customer = new Customer();
        customer.setEmail(userDetailsResponse.getEmail());
        customer.setFirstName(firstNameEditText.getText().toString());
        customer.setLastName(lastNameEditText.getText().toString());
        customer.setPhone(getPhoneNumber());
        customer.setCustomerId(userDetailsResponse.getUserId());

        OrderManager.getOrderManagerInstance().setCustomer(customer);

        if (orderAuthenticationMoreInfoListener != null) {
            // When a listener is set, the progress dialog is left open here, and closing it is
            // left to the continuing flow.
            orderAuthenticationMoreInfoListener.onDoneButtonClicked();
        } else {// If there is some problem
            stopProgressDialog();
        }
    }
}
