/*
 * Formats an SMS code field as "XXX XXX": it keeps the first six digits of whatever is typed or
 * set, puts a space after the third, and leaves the cursor at the end. When the sixth digit is in,
 * the listener receives the six digits without the space. The rewrite it makes itself is not
 * watched again.
 */
package com.pelteza.uiutils;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelteza.controls.SelectableEdittext;

public class MaskWatcher implements TextWatcher {
    private static final int CODE_LENGTH = 6;

    private final SelectableEdittext input;
    private final OnCodeEnteredListener listener;
    private boolean formatting;

    public MaskWatcher(SelectableEdittext input, OnCodeEnteredListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > CODE_LENGTH) {
            digits = digits.substring(0, CODE_LENGTH);
        }
        // "12345" becomes "123 45"; three digits or fewer stay as they are.
        String masked = digits.length() > 3 ? digits.substring(0, 3) + " " + digits.substring(3) : digits;
        if (!masked.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), masked);
            input.setSelection(masked.length());
            formatting = false;
        }
        if (digits.length() == CODE_LENGTH) {
            listener.onCodeEntered(digits);
        }
    }

    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }
}
