package com.ce.android.base.app.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card number field that groups the digits in fours as they are typed ("1234 5678 9012").
 * Readers strip the spaces to get the number.
 */
public class CreditCardEditText extends EditText {

    private boolean isFormatting = false;

    public CreditCardEditText(Context context) {
        super(context);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Digits and the grouping spaces are accepted; the number keyboard stays.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting) {
                    return;
                }
                String digits = s.toString().replaceAll("[^0-9]", "");
                String formatted = digits.isEmpty() ? "" : CommonUtils.getFormattedCardNo(digits, " ").substring(1);
                if (!formatted.equals(s.toString())) {
                    // The replace triggers this watcher again; the flag stops the loop.
                    isFormatting = true;
                    s.replace(0, s.length(), formatted);
                    isFormatting = false;
                }
            }
        });
    }
}
