package com.pelteza.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelteza.R;

import java.util.Locale;

/**
 * The input of the "check the number" dialog (layout invalid_phone_input_layout): a field that
 * starts with the number read from the contact, for the user to correct. The number is checked as
 * an international number or, failing that, as a number of the user's country.
 */
public class InvalidPhoneDelegate {
    private final TextView originalPhoneText;
    private final String originalNumber;
    private final EditText inputView;
    private String defaultCountry;
    private PhoneNumberUtil phoneUtil;

    public InvalidPhoneDelegate(View rootView, TextView originalPhoneText, String originalNumber) {
        this.originalPhoneText = originalPhoneText;
        this.originalNumber = originalNumber;
        this.inputView = (EditText) rootView.findViewById(R.id.invalid_phone_input);
    }

    /** Puts the contact's number into the field, to be checked for defaultCountry with phoneUtil. */
    public void setup(String defaultCountry, PhoneNumberUtil phoneUtil) {
        this.defaultCountry = defaultCountry != null ? defaultCountry.toUpperCase(Locale.ROOT) : null;
        this.phoneUtil = phoneUtil;
        String number = originalNumber != null ? originalNumber : originalPhoneText.getText().toString();
        inputView.setText(number);
        inputView.setSelection(inputView.getText().length());
    }

    public View getInputView() {
        return inputView;
    }

    public boolean isValid() {
        return parse() != null;
    }

    /** The typed number as digits with the country code (no plus, no separators), null if invalid. */
    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        if (number == null) {
            return null;
        }
        return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("[^0-9]", "");
    }

    private Phonenumber.PhoneNumber parse() {
        String text = inputView.getText().toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(text.startsWith("+") ? text : "+" + text, "ZZ");
            if (phoneUtil.isValidNumber(number)) {
                return number;
            }
        } catch (Exception e) {
            // not an international number
        }
        try {
            if (defaultCountry != null) {
                Phonenumber.PhoneNumber number = phoneUtil.parse(text, defaultCountry);
                if (phoneUtil.isValidNumber(number)) {
                    return number;
                }
            }
        } catch (Exception e) {
            // not a number of the user's country either
        }
        return null;
    }
}
