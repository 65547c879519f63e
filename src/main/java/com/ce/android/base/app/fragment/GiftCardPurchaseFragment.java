/*
 * Shows a dialog where the user either taps one of four preset gift card amounts or types an
 * amount, then checks that amount against a minimum and a maximum. setData must run before the
 * view is built, because onCreateView reads message, the two bounds and the first four entries of
 * valueList. A preset tap goes through onClick, which highlights the tile via invalidateDialogView
 * and copies the value into the edit field, where the text watcher adds a "$" prefix. Done parses
 * both bounds, with unparsable ones becoming 0 and a zero maximum replaced by 1000000. It then
 * either sets an error on the field or passes the field text, "$" included, to the listener and
 * dismisses.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

/**
 * Gift Card dialog for choosing or entering a gift card amount
 */
public class GiftCardPurchaseFragment extends DialogFragment implements View.OnClickListener {

    public final static String TAG = GiftCardPurchaseFragment.class.getCanonicalName();

    /**
     * Inflated only on the first onCreateView; later calls reuse this view and only rebind texts
     * and listeners.
     */
    private View rootView;
    private GiftAmountDoneListener onDoneAmountListener;
    private EditText amountEditText;
    /**
     * Bounds stay as strings and are parsed to double wherever needed; a value that fails to parse
     * counts as 0, meaning "no bound" in the message and validation.
     */
    private String minAmount, maxAmount, message;

    private TextView amount1TextView, amount2TextView, amount3TextView, amount4TextView;
    /**
     * Indices 0 to 3 are read in onCreateView, onClick and invalidateDialogView, so the list needs
     * at least four entries or List.get throws.
     */
    private List<String> valueList;


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The animation style is put on the window attributes here, when the dialog's window
            // exists, so showing and dismissing use it.
            window.getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the dialog spans the full screen width and is only as tall
        // as its content.
        WindowManager.LayoutParams di = null;
        Window window = getDialog().getWindow();
        if (window != null) {
            di = window.getAttributes();
            di.width = WindowManager.LayoutParams.MATCH_PARENT;
            di.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(di);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_gift_amount_dialog_layout, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                // Window.requestFeature has to come before the dialog gets its content view, which
                // DialogFragment sets after onCreateView returns.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        TextView accessibility_show_alert = (TextView) rootView.findViewById(R.id.accessibility_text);
        // The same bounds text feeds both the accessibility announcement and the visible message.
        String minmaxtext = getMinMaxText();
        accessibility_show_alert.setText(getString(R.string.accessibility_show_alert) + minmaxtext);
        //Message
        TextView messageTextView = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        messageTextView.setText(minmaxtext);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        //Amounts
        amount1TextView = (TextView) rootView.findViewById(R.id.tv_amount_1);
        amount2TextView = (TextView) rootView.findViewById(R.id.tv_amount_2);
        amount3TextView = (TextView) rootView.findViewById(R.id.tv_amount_3);
        amount4TextView = (TextView) rootView.findViewById(R.id.tv_amount_4);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount1TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount2TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount3TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount4TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        // Tiles show a "$" prefix, but the raw list values (without "$") are what onClick compares
        // and copies into the field.
        amount1TextView.setText("$" + valueList.get(0));
        amount2TextView.setText("$" + valueList.get(1));
        amount3TextView.setText("$" + valueList.get(2));
        amount4TextView.setText("$" + valueList.get(3));
        amount1TextView.setOnClickListener(this);
        amount2TextView.setOnClickListener(this);
        amount3TextView.setOnClickListener(this);
        amount4TextView.setOnClickListener(this);
        //Edit field
        amountEditText = (EditText) rootView.findViewById(R.id.et_amount);
        // The field is cleared each time the view is built, so a reused rootView does not keep
        // earlier input.
        amountEditText.setHint("$00.00");
        amountEditText.setText("");
        amountEditText.setSelection(amountEditText.getText().length());
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amountEditText, TextViewUtils.TextViewTypes.GIFT_CARD_EDIT);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String changedText = s.toString();
                // Re-adds the prefix whenever non-empty text lacks "$", for example "25" becomes
                // "$25". The nested setText fires this watcher again, but that text now contains
                // "$", so it stops after one round. Empty text is left as is, and the cursor is
                // put back at the end after the rewrite.
                if (!CommonUtils.isStringEmpty(changedText) && !changedText.contains("$")) {
                    amountEditText.setText("$" + changedText);
                    amountEditText.setSelection(amountEditText.getText().length());
                }
            }
        });


        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftCardPurchaseFragment.this.dismiss();
            }
        });

        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double.parseDouble throws on null or non-numeric text; both cases are caught and
                // leave the bound at 0.
                double minAmountDouble = 0, maxAmountDouble = 0;

                try {
                    minAmountDouble = Double.parseDouble(minAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    maxAmountDouble = Double.parseDouble(maxAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // A blank field or a lone "$" counts as no amount entered; the message names only
                // the minimum when no maximum is set.
                if (CommonUtils.isStringEmpty(amountEditText.getText().toString()) || amountEditText.getText().toString().equalsIgnoreCase("$")) {
                    //Empty
                    if (maxAmountDouble == 0) {
                        amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_min) + minAmount);
                    } else {
                        amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_gen, minAmount, maxAmount));
                    }
                } else {
                    if (maxAmountDouble == 0) {
                        //Assuming large number for none
                        maxAmountDouble = 1000000;
                    }
                    // Every "$" is removed before parsing, so "$25.50" becomes 25.5.
                    double amount = Double.parseDouble(amountEditText.getText().toString().replace("$", ""));
                    // On success the listener gets the field text with its "$", for example "$25".
                    // The keyboard is hidden only when a listener is set, but the dialog is
                    // dismissed either way.
                    if (CommonUtils.isInRange(minAmountDouble, maxAmountDouble, amount)) {
                        if (onDoneAmountListener != null) {
                            onDoneAmountListener.onDoneAmount(amountEditText.getText().toString());
                            CommonUtils.hideSoftKeyboard(getActivity());
                        }
                        GiftCardPurchaseFragment.this.dismiss();
                    } else {
                        // Out of range with min 10 and max 500: an amount of 5 gets the minimum
                        // error and 600 gets the maximum error.
                        if (amount < minAmountDouble) {
                            amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_min) + minAmount);
                        } else {
                            amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_max) + maxAmount);
                        }
                    }
                }
            }
        });
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);


        return rootView;
    }


    /**
     * Appends the bounds to message, using the original strings rather than the parsed numbers. A
     * bound counts as missing when it parses to 0. With min "10" and max "500" the result is
     * message + " (minimum $10 and maximum $500)". With only max "500" it is message + " (maximum
     * $500)", and with neither it is message alone.
     */
    private String getMinMaxText() {
        double minAmountDouble = 0, maxAmountDouble = 0;
        try {
            minAmountDouble = Double.parseDouble(minAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            maxAmountDouble = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String returnText;
        if (maxAmountDouble == 0 && minAmountDouble == 0) {
            returnText = message;
        } else if (minAmountDouble == 0) {
            returnText = message + " (maximum $" + maxAmount + ")";
        } else if (maxAmountDouble == 0) {
            returnText = message + " (minimum $" + minAmount + ")";
        } else {
            returnText = message + " (minimum $" + minAmount + " and maximum $" + maxAmount + ")";
        }

        return returnText;
    }

    /**
     * Clears any field error, then colours the first tile whose list value equals valString
     * (ignoring case) as selected and the other three as unselected. If nothing matches, the
     * colours stay as they were; if values repeat, the earliest tile wins.
     */
    private void invalidateDialogView(String valString) {
        amountEditText.setError(null);
        if (valString.equalsIgnoreCase(valueList.get(0))) {
            amount1TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (valString.equalsIgnoreCase(valueList.get(1))) {
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (valString.equalsIgnoreCase(valueList.get(2))) {
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (valString.equalsIgnoreCase(valueList.get(3))) {
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
        }
    }

    /**
     * Must be called before the dialog builds its view; the listener may be null, in which case
     * Done only validates and dismisses.
     */
    public void setData(String minAmount, String maxAmount, String message, List<String> valueList, GiftAmountDoneListener onDoneAmountListener) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.message = message;
        this.valueList = valueList;
        this.onDoneAmountListener = onDoneAmountListener;
    }

    @Override
    public void onClick(View v) {
        // Each preset tile highlights itself and writes its raw value into the field; the text
        // watcher then prefixes "$".
        if (v.getId() == R.id.tv_amount_1) {
            invalidateDialogView(valueList.get(0));
            amountEditText.setText(valueList.get(0));
        } else if (v.getId() == R.id.tv_amount_2) {
            invalidateDialogView(valueList.get(1));
            amountEditText.setText(valueList.get(1));
        } else if (v.getId() == R.id.tv_amount_3) {
            invalidateDialogView(valueList.get(2));
            amountEditText.setText(valueList.get(2));
        } else if (v.getId() == R.id.tv_amount_4) {
            invalidateDialogView(valueList.get(3));
            amountEditText.setText(valueList.get(3));
        }
        // Runs for every click so the cursor ends after the text, including the "$" the watcher
        // just added.
        amountEditText.setSelection(amountEditText.getText().length());
    }


    /**
     * Receives the amount exactly as shown in the field, with the leading "$".
     */
    public interface GiftAmountDoneListener {
        public void onDoneAmount(String selectedValue);
    }
}
