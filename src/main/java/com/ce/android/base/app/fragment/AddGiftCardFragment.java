/*
 * Dialog that asks for a gift card number and, if the caller allows it, offers a checkbox to make
 * that card the default. The caller configures it through setData before showing it. onCreate
 * restores the default flag from the arguments, onCreateView builds and styles the views and wires
 * the buttons, and onResume stretches the window to full width. A valid number goes to the
 * GiftCardListener with the checkbox state, and then the dialog closes.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.TextViewUtils;

public class AddGiftCardFragment extends DialogFragment  {
    public static final String TAG = "com.ce.android.base.app.fragment.AddGiftCardFragment";
    private static final String IS_DEFAULT_GIFT_CARD_KEY = "is_default_gift_card";
    private View rootView;
    /**
     * Decides whether the default-card checkbox is shown. setData sets it, and onCreate reads it
     * back from the arguments.
     */
    private boolean isDefaultGiftCard;
    /**
     * Held only in this field, so it is null after the system recreates the dialog, and the done
     * button then does nothing.
     */
    private GiftCardListener listener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only if setData ran. Without them the flag stays false and the checkbox
        // is hidden.
        if (getArguments() != null) {
            isDefaultGiftCard = getArguments().getBoolean(IS_DEFAULT_GIFT_CARD_KEY);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Window window = getDialog().getWindow();
        if(window != null) {
            final WindowManager.LayoutParams wlp = window.getAttributes();
            // Picks the enter and exit animation style on the window's attribute object.
            wlp.windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        if(window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            // Full screen width but only as tall as the content. setAttributes pushes the changed
            // parameters back to the window.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated view is kept across calls. A later call reuses it and first detaches it
        // from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_gift_card_dialog_layout, container, false);
            final Window window = getDialog().getWindow();
            if (window != null) {
                // The title bar is dropped during first inflation, before the dialog's content is
                // set, which requestFeature requires.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        //Set style for check box.
        final CheckBox isDefaultCheckBox = (CheckBox) rootView.findViewById(R.id.ch_is_default);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), isDefaultCheckBox, TextViewUtils.TextViewTypes.LABELS);
        if (isDefaultGiftCard) {
            isDefaultCheckBox.setVisibility(View.VISIBLE);
        } else {
            isDefaultCheckBox.setVisibility(View.GONE);
        }

        //Set accessibility text for the dialog.
        final TextView contentTextView = (TextView) rootView.findViewById(R.id.accessibility_text);
        // The two strings are joined with no separator and become the text that accessibility
        // services read when the dialog appears.
        contentTextView.setText(getString(R.string.accessibility_show_alert)+getString(R.string.alert_dialog_add_gift_card_heading));

        //Set style for dialog message label.
        final TextView messageTextView = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);

        //Set style for card number edit text.
    	final CreditCardEditText cardNoEditText = (CreditCardEditText) rootView.findViewById(R.id.et_card_no);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardNoEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        //Set style for button.
        final Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        //Close button.
        final View closeButton = (View) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        //Done button.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With no listener the click is ignored and the dialog stays open.
                if (listener != null) {
                    // Spaces from the card field's formatting are stripped, so "1234 5" becomes
                    // "12345" (five characters) and passes, while "1234" fails and shows an error
                    // on the field.
                    String currentGiftCardNo = cardNoEditText.getText().toString().replaceAll(" ", "");
                    if (CommonUtils.isStringEmpty(currentGiftCardNo) || currentGiftCardNo.length() < 5) {
                        cardNoEditText.setError(getString(R.string.card_no_invalid));
                    } else {
                        // The listener is called before dismiss, with the cleaned number and the
                        // current checkbox state.
                        listener.onDoneCardNumber(currentGiftCardNo, isDefaultCheckBox.isChecked());
                        dismiss();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Call this before showing the dialog. The flag is also kept in the arguments, so a dialog
     * that the system recreates shows it again; the listener lives only in a field.
     */
    public void setData(final boolean isDefaultGiftCard, final GiftCardListener listener) {
        this.listener = listener;
        this.isDefaultGiftCard = isDefaultGiftCard;
        final Bundle args = new Bundle();
        args.putBoolean(IS_DEFAULT_GIFT_CARD_KEY, isDefaultGiftCard);
        setArguments(args);
    }

    /**
     * Receives a number of at least five characters with spaces removed, and whether the default
     * box was ticked.
     */
    public interface GiftCardListener {
        void onDoneCardNumber(final String currentGiftCardNo, final boolean isDefaultCard);
    }
}
