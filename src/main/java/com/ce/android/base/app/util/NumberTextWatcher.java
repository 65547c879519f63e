package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Keeps an amount field formatted with a pattern such as "$,##0.00", like a cash register: the
 * digits typed fill the amount from the right, so with two decimals typing 1, 2, 5 gives $0.01,
 * $0.12, $1.25, and a set text "1.50" shows as $1.50. Each change (typed or set) is reformatted
 * once and then reported with the formatted text; {@link #getRawValue()} gives the amount in
 * thousandths, the unit OrderManager keeps amounts in.
 */
public class NumberTextWatcher implements TextWatcher {

    /**
     * Told the formatted text after each change of the field.
     */
    public interface NumberTextWatcherListener {
        void onTextChanged(String text);
    }

    private final EditText editText;
    private final DecimalFormat decimalFormat;
    private final NumberTextWatcherListener numberTextWatcherListener;
    private double rawValue = 0;

    /**
     * @param editText                  The field watched (this watcher is added to it by the caller).
     * @param pattern                   The DecimalFormat pattern of the amount.
     * @param numberTextWatcherListener Told the formatted text after each change.
     */
    public NumberTextWatcher(EditText editText, String pattern, NumberTextWatcherListener numberTextWatcherListener) {
        this.editText = editText;
        this.decimalFormat = CommonUtils.getLocale(pattern);
        this.numberTextWatcherListener = numberTextWatcherListener;
    }

    /**
     * @return The amount last shown, in thousandths (for example 6360 for $6.36).
     */
    public double getRawValue() {
        return rawValue;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("[^0-9]", "");
        BigDecimal amount = digits.isEmpty() ? BigDecimal.ZERO
                : new BigDecimal(digits).movePointLeft(decimalFormat.getMaximumFractionDigits());
        rawValue = amount.movePointRight(3).doubleValue();
        String formatted = decimalFormat.format(amount);

        // The formatted text is set with this watcher off, so it is reported once.
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        editText.setSelection(formatted.length());
        editText.addTextChangedListener(this);

        if (numberTextWatcherListener != null) {
            numberTextWatcherListener.onTextChanged(formatted);
        }
    }
}
