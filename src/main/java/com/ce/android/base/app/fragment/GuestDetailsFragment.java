/*
 * Collects a guest's first name, last name, email and phone number, plus acceptance of the terms
 * of use, before letting checkout continue. On Continue, isGuestDetailsValid checks every field
 * and marks each failing one. When all pass, a Customer is built, stored on the shared
 * OrderManager and the registered GuestContinueListener is notified. Tapping the terms caption
 * highlights it and opens TermsOfUseActivity with request code 8448 and the current checkbox
 * state; onActivityResult copies the returned state back and restores the caption. The phone field
 * is masked while typing, and digits are extracted again before validation and storage.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.order.Customer;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

/**
 * Shows Guest Details fragment
 */
public class GuestDetailsFragment extends BaseFragment {

    public static final String GUEST_DETAILS_FRG_TAG = GuestDetailsFragment.class.getSimpleName();

    private EditText fNameEdiText;
    private EditText lNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private CheckBox termsOfUseCheckBox;
    private TextView termsOfUse;

    /**
     * Single listener, replaced by each setGuestContinueListener call; when null, a valid Continue
     * only stores the customer.
     */
    private GuestContinueListener guestContinueListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guest_details, container, false);

        fNameEdiText = (EditText) rootView.findViewById(R.id.firstName);
        lNameEditText = (EditText) rootView.findViewById(R.id.lastName);
        emailEditText = (EditText) rootView.findViewById(R.id.email);
        phoneEditText = (EditText) rootView.findViewById(R.id.phone);

        // Accessibility descriptions announce each field as mandatory.
        CommonUtils.setContentDescriptionWithOutHint(fNameEdiText, getString(R.string.accessibility_fistname_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(lNameEditText, getString(R.string.accessibilty_lastname_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(emailEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(phoneEditText, getString(R.string.accessibility_phone_mandatory), getActivity());

        final Button continueGuestButton = (Button) rootView.findViewById(R.id.continue_guest_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueGuestButton, TextViewUtils.TextViewTypes.BUTTON);

        termsOfUseCheckBox = (CheckBox) rootView.findViewById(R.id.termsAndCondition);
        termsOfUse = (TextView) rootView.findViewById(R.id.termOfUse);
        if (fNameEdiText != null) {
            CommonUtils.setTextViewStyle(getActivity(), fNameEdiText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        if (lNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), lNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }
        if (emailEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // This sets the email input type on emailEditText.
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        }
        if (phoneEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), phoneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The mask formats typed digits as "(555) 123-4567". Its value callback ignores the
            // extracted digits because getPhoneNumber strips the formatting again later. It is
            // registered both as a text watcher and as a focus listener.
            MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", false, phoneEditText, null,
                    new MaskedTextChangedListener.ValueListener() {
                        @Override
                        public void onTextChanged(boolean maskFilled, final String extractedValue) {
                        }
                    });
            phoneEditText.addTextChangedListener(listener);
            phoneEditText.setOnFocusChangeListener(listener);
        }

        if (termsOfUse != null) {
            CommonUtils.setTextViewStyle(getActivity(), termsOfUse, TextViewUtils.TextViewTypes.LABELS);
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Rebuilds the caption with a fixed background colour from character 15 to the
                    // end while the terms screen opens; onActivityResult restores the plain
                    // caption.
                    Spannable termsWithColor = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                    termsWithColor.setSpan(new BackgroundColorSpan(0xFF00A3CC), 15, termsWithColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    termsOfUse.setText(termsWithColor);

                    Intent termsActivity = new Intent(getActivity(), TermsOfUseActivity.class);
                    // The checkbox state travels under "tou_key_is_checked", the same key
                    // onActivityResult reads back.
                    termsActivity.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                    startActivityForResult(termsActivity, 8448);
                }
            });
        }

        if (termsOfUseCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity(), termsOfUseCheckBox, TextViewUtils.TextViewTypes.LABELS);
            termsOfUseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        // The error is cleared only on checking; unchecking shows no error until
                        // the next Continue.
                        termsOfUseCheckBox.setError(null);
                    }
                }
            });
        }

        continueGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isGuestDetailsValid()) {
                    Customer customer = new Customer();
                    // Names and email are stored as typed, untrimmed, though validation checks
                    // their trimmed form; the phone is stored as digits only.
                    customer.setEmail(emailEditText.getText().toString());
                    customer.setFirstName(fNameEdiText.getText().toString());
                    customer.setLastName(lNameEditText.getText().toString());
                    customer.setPhone(getPhoneNumber());

                    // The customer is stored before notifying the listener, so the next step can
                    // read it from OrderManager.
                    OrderManager.getOrderManagerInstance().setCustomer(customer);
                    if (guestContinueListener != null) {
                        guestContinueListener.onContinueButtonClicked();
                    }
                }
            }
        });

        rootView.findViewById(R.id.parent_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 8448 is handled. Without data the checkbox keeps its
        // state, but the caption is still reset and made clickable.
        if (requestCode == 8448 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isTermsOfUseAccepted = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isTermsOfUseAccepted);
            }
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        }
    }

    /**
     * Returns customer phone number as digits only.
     *
     * @return the digits of the phone number, or a single space when there are none
     */
    private String getPhoneNumber() {
        // The single-space fallback never reaches a Customer, because validation rejects fewer
        // than 10 digits before one is built.
        String number = phoneEditText.getText().toString();
        number = number.replaceAll("[^0-9]", "");
        if (number.matches("")) {
            number = " ";
        }
        return number;
    }

    /**
     * @return returns the length of the phone number
     */
    private int getPhoneNumbersCount() {
        // Mask punctuation is not counted: "(555) 123-4567" gives 10.
        String number = phoneEditText.getText().toString();
        number = number.replaceAll("[^0-9]", "");

        return number.length();
    }

    /**
     * Customer input will be validated
     *
     * @return true if customer input is valid.
     */
    private boolean isGuestDetailsValid() {
        // Every check runs without stopping early, so all invalid fields show errors at once and
        // valid ones have old errors cleared.
        boolean isDetailsValid = true;

        if (fNameEdiText.getText() == null || Validator.isEmpty(fNameEdiText.getText().toString().trim())) {
            isDetailsValid = false;
            fNameEdiText.setError(getString(R.string.first_name_empty_error));
        } else {
            fNameEdiText.setError(null);
        }
        if (lNameEditText.getText() == null || Validator.isEmpty(lNameEditText.getText().toString().trim())) {
            isDetailsValid = false;
            lNameEditText.setError(getString(R.string.last_name_empty_error));
        } else {
            lNameEditText.setError(null);
        }
        if (emailEditText.getText() == null || Validator.isEmpty(emailEditText.getText().toString().trim())) {
            isDetailsValid = false;
            emailEditText.setError(getString(R.string.email_empty_error));
        } else if (!Validator.isValidEmail(emailEditText.getText().toString().trim())) {
            isDetailsValid = false;
            emailEditText.setError(getString(R.string.email_invalid_error));
        } else {
            emailEditText.setError(null);
        }

        // The digit count decides this check: fewer than 10 digits fails.
        if (getPhoneNumber() == null || getPhoneNumbersCount() < 10) {
            phoneEditText.setError(getString(R.string.phone_number_invalid_error));
            isDetailsValid = false;
        } else {
            phoneEditText.setError(null);
        }
        // A checked box does not clear the error here; the checkbox listener does that when it
        // becomes checked.
        if (!termsOfUseCheckBox.isChecked()) {
            termsOfUseCheckBox.setError(getString(R.string.terms_of_use_not_accept_error));
            isDetailsValid = false;
        }

        return isDetailsValid;
    }

    public void setGuestContinueListener(final GuestContinueListener listener) {
        this.guestContinueListener = listener;
    }

    public interface GuestContinueListener {
        public void onContinueButtonClicked();
    }

    /**
     * The window token of the tapped view is used, so tapping the card background dismisses the
     * soft keyboard.
     */
    public void hideKeyboard(View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null)
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
