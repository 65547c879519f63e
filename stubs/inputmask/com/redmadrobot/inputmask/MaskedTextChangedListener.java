/*
 * Stand-in for input-mask-android (com.redmadrobot:input-mask-android): no registry reachable here
 * serves it. Written from the app's calls. A mask is literal characters and bracketed blocks, one
 * digit per character inside brackets: "([000]) [000]-[0000]" turns the typed digits 5551234567
 * into "(555) 123-4567" and reports the extracted value "5551234567". With autocomplete, the
 * literals that follow the typed digits are added at once (for example "(555) " after three
 * digits), except while the user deletes.
 */
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Formats an EditText's text by a mask as the user types, and reports the digits it holds.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Listener of the extracted value.
     */
    public interface ValueListener {

        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final String format;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;

    private boolean deleting;
    private boolean formatting;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.format = format;
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!formatting && listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!formatting) {
            deleting = count == 0 && before > 0;
            if (listener != null) {
                listener.onTextChanged(s, start, before, count);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        apply(s, autocomplete && !deleting);
        if (listener != null) {
            listener.afterTextChanged(s);
        }
    }

    /**
     * On focus with autocomplete, an empty field gets the mask's leading literals, "(" here.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && autocomplete && field.getText().length() == 0) {
            apply(field.getText(), true);
        }
    }

    /**
     * Rewrites the text by the mask, puts the cursor at its end and reports the value.
     */
    private void apply(Editable text, boolean addLiterals) {
        String digits = text.toString().replaceAll("\\D", "");
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int next = 0;
        int slots = 0;
        boolean inBlock = false;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '[') {
                inBlock = true;
            } else if (c == ']') {
                inBlock = false;
            } else if (inBlock) {
                slots++;
                if (next == digits.length()) {
                    continue;
                }
                formatted.append(digits.charAt(next));
                extracted.append(digits.charAt(next));
                next++;
            } else if (next == slots && (next < digits.length() || addLiterals)) {
                formatted.append(c);
            }
        }
        boolean filled = next == slots;
        if (!formatted.toString().equals(text.toString())) {
            formatting = true;
            text.replace(0, text.length(), formatted);
            formatting = false;
        }
        if (field.getText() == text) {
            field.setSelection(text.length());
        }
        if (valueListener != null) {
            valueListener.onTextChanged(filled, extracted.toString());
        }
    }
}
