/*
 * Phone-number step of registration: it picks a starting country, formats digits as the user
 * types, checks that the number is a mobile number of the chosen region, and sends it to the API
 * before moving on to SMS verification. The starting country is tried in order: the saved code,
 * the device locale, the first allowed registration country, then "gb". The fields countryIso and
 * phoneCode and the asYouTypeFormatter describe one country and are replaced together when a new
 * one is picked; the text watcher, the length filter and validation all read them. On submit the
 * number is parsed again, stored in settings in two forms, and posted; success opens the next
 * screen after a minimum wait.
 */
package com.pelteza.registation;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.activities.CountrySelectionActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep1Response;
import com.pelteza.localization.TX;
import com.pelteza.registation.sms.ManualSmsVerificationActivity;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Serves as the click listener for both the submit button and the country name; the phone code
 * view gets its own listener below.
 */
public class VerifyPhoneActivity extends CheckMateActivity implements View.OnClickListener {
    private TextView submitButton;

    String phoneDigits;
    /**
     * Calling code including its leading "+", for example "+44"; the "+" is dropped only for
     * display, and formatting and the length filter both count it as part of the prefix.
     */
    String phoneCode;
    EditText phoneEditText;
    ProgressBar progressBar;
    /**
     * Scratch value for the text watcher, set back to null when each pass ends.
     */
    String formattedPhone;
    /**
     * Set in upper case in onCreate, but from a country selection it is stored exactly as
     * returned.
     */
    private String countryIso;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TX.setActivityLayout(this, R.layout.c_verify, getLanguageCode());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setTitle(TX.getString(R.string.c_verify));

        Typeface typeface = getApp().getTypeface(1);
        TextView instructionsTextView = (TextView) findViewById(R.id.q_instructions);
        instructionsTextView.setTypeface(typeface);
        instructionsTextView.setText(Html.fromHtml(TX.getString(R.string.c_instructions)));

        phoneEditText = (EditText) findViewById(R.id.phone);
        phoneEditText.setTypeface(typeface);

        submitButton = (TextView) findViewById(R.id.next_button);
        submitButton.setOnClickListener(this);

        phoneCodeView  = (TextView) findViewById(R.id.phone_code);
        phoneCodeView.setTypeface(typeface);
        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent countrySelectionIntent = new Intent(VerifyPhoneActivity.this, CountrySelectionActivity.class);
                // Request code 1 is the only one onActivityResult handles; the country name view
                // opens the same screen with it.
                startActivityForResult(countrySelectionIntent, 1);
                overridePendingTransition(R.anim.slide_up, R.anim.out_top);
            }
        });

        // mutate() gives this view its own drawable state, so the blue tint does not spread to
        // other views that share the background.
        phoneCodeView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.blue),
                PorterDuff.Mode.SRC_ATOP);

        phoneEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.blue),
                PorterDuff.Mode.SRC_ATOP);

        countryNameView = (TextView) findViewById(R.id.name);
        countryNameView.setOnClickListener(this);
        countryNameView.setTypeface(typeface);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The multiply colour zeroes each RGB channel and the add colour sets each to full, so the
        // spinner is drawn white.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0x00FFFFFF));

        ((TextView) findViewById(R.id.pin_label)).setTypeface(typeface);

        // Attempt to load saved country
        String countryCode = getApp().getCountryCode();

        // Couldn't find one
        if (TextUtils.isEmpty(countryCode)) {
            // The locale may have no country either; the checks below then fall through to the
            // allowed list or to "gb".
            countryCode = Locale.getDefault().getCountry();
        }

        // Fall back when the code is not accepted
        if (!getApp().getSettings().isRegCountryAllowed(countryCode)) {
            // This can also be empty, which the next check covers.
            countryCode = getApp().getSettings().getFirstAllowedRegCountry();
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "gb";
        }

        // Upper-case region used for settings and the region comparison in isPhoneValid; the
        // lookups below still get the code as found.
        countryIso = countryCode.toUpperCase(Locale.ROOT);
        getApp().getSettings().setCountry(countryIso);
        phoneCode = CountrySelectionActivity.getPhoneCode(countryCode, getLanguageCode());

        if (phoneCode == null) {
            phoneCode = "+44";
        }

        // Shown without the plus, for example "44" for "+44".
        phoneCodeView.setText(phoneCode.replace("+", ""));
        countryNameView.setText(CountrySelectionActivity.getCountryName(countryCode));

        phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Bound to one region; onActivityResult swaps in a new formatter when the country changes.
        asYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            // s.replace below fires afterTextChanged again straight away; this flag makes that
            // nested call return at once instead of formatting in a loop.
            boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    formattedPhone = null;
                    return;
                }

                isUpdating = true;

                if (s.length() > 0) {
                    // Keeps digits only, so spaces added by an earlier pass are fed to the
                    // formatter again from scratch.
                    phoneDigits = s.toString().replaceAll("[^0-9]", "");
                    // Feed the calling code first so the formatter sees a full international number

                    for (int idx = 0; idx < phoneCode.length(); idx++) {
                        // The "+" and code digits go in first so the formatter treats the input as
                        // an international number.
                        asYouTypeFormatter.inputDigit(phoneCode.charAt(idx));
                    }

                    for (int idx = 0; idx < phoneDigits.length(); idx++) {
                        formattedPhone = asYouTypeFormatter.inputDigit(phoneDigits.charAt(idx));
                    }

                    if (formattedPhone != null) {
                        // The formatter's output starts with the calling code and a space; for
                        // "+44" and digits 7911123456, "+44 7911 123456" becomes "7911 123456".
                        formattedPhone = formattedPhone.substring(phoneCode.length() + 1);
                    } else {
                        // Still null when the text held no digits, so that text is replaced by an
                        // empty string.
                        formattedPhone = "";
                    }

                    s.replace(0, s.length(), formattedPhone, 0, formattedPhone.length());
                    // Reset so the next keystroke starts from an empty formatter instead of
                    // appending to these digits.
                    asYouTypeFormatter.clear();
                }

                isUpdating = false;
                // The whole text was just replaced, so the cursor is put back at the end.
                phoneEditText.setSelection(phoneEditText.getText().length());
                formattedPhone = null;
            }
        });

        updatePhoneLengthFilter(countryCode);
    }
    ////////////////////////////////////////////////////////////////////
    //Vars
    private TextView countryNameView;
    private TextView phoneCodeView;
    AsYouTypeFormatter asYouTypeFormatter;
    private PhoneNumberUtil phoneNumberUtil;


    // Limits the input to the length of an example mobile number of the country
    private void updatePhoneLengthFilter(final String countryCode) {
        try {
            Phonenumber.PhoneNumber number = phoneNumberUtil.getExampleNumberForType(countryCode.toUpperCase(Locale.ROOT), PhoneNumberUtil.PhoneNumberType.MOBILE);
            String formattedNumber = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

            asYouTypeFormatter.clear();
            String placeholderPhone = "";
            // Runs the example through the same formatter so the length includes the separators
            // the user will see, along with the "+" and code.
            for (int idx = 0; idx < formattedNumber.length(); idx++) {
                placeholderPhone = asYouTypeFormatter.inputDigit(formattedNumber.charAt(idx));
            }

            // For instance, a placeholder "+44 7400 123456" (15 characters) less "+44" and its
            // space (4) allows 11 characters, matching "7400 123456".
            int maxLength = placeholderPhone.length() - (phoneCode.length() + 1);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            phoneEditText.setFilters(filterArray);
            asYouTypeFormatter.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////
    //Overrides
    @Override
    protected void onResume() {
        super.onResume();
        // Requests the soft keyboard every time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections and other request codes leave the current country as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String countryCode = data.getStringExtra("countryCode");
            String name = data.getStringExtra("name");
            countryNameView.setText(name);

            String phoneCode = data.getStringExtra("phoneCode");
            // The new formatter and phoneCode must be in place before updatePhoneLengthFilter,
            // which uses both.
            asYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode);

            countryIso = countryCode;
            this.phoneCode = phoneCode;

            updatePhoneLengthFilter(countryCode);

            // Compared with the stored country before it is overwritten below, so the typed number
            // is cleared only when the country actually changes.
            if (!countryCode.equals(getApp().getSettings().getCountry())) {
                phoneEditText.setText("");
            }

            getApp().getSettings().setCountry(countryCode);
            phoneCodeView.setText(data.getStringExtra("phoneCode").replace("+", ""));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == submitButton.getId()) {
            if (isPhoneValid()) {
                submitPhone();
            } else {
                showMessage(TX.getString(R.string.i_invalid_phone));
            }
        } else if (id == countryNameView.getId()) {
            startActivityForResult(new Intent(this, CountrySelectionActivity.class), 1);
            overridePendingTransition(R.anim.slide_up, R.anim.out_top);
        }
    }

    private boolean isPhoneValid() {
        boolean phoneValid = false;

        // Builds text such as "+44 7911 123456" from what is on screen.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("+");
        stringBuilder.append(this.phoneCodeView.getText().toString());
        stringBuilder.append(" ");
        stringBuilder.append(this.phoneEditText.getText().toString());

        try {
            // Any parse failure lands in the catch below and the number counts as invalid.
            Phonenumber.PhoneNumber number = this.phoneNumberUtil.parse(stringBuilder.toString(), this.countryIso);
            if (number != null) {
                // The region check rejects a number that is valid but belongs to another region
                // with the same calling code.
                if (this.phoneNumberUtil.isValidNumber(number)
                        && this.phoneNumberUtil.getRegionCodeForNumber(number).toUpperCase().equals(this.countryIso.toUpperCase())) {
                    PhoneNumberUtil.PhoneNumberType type = this.phoneNumberUtil.getNumberType(number);
                    // Numbers that may be fixed-line or mobile pass; plain fixed-line and other
                    // types fail.
                    phoneValid = (type == PhoneNumberUtil.PhoneNumberType.MOBILE
                            || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return phoneValid;
    }

    private void submitPhone() {
        progressBar.setVisibility(View.VISIBLE);

        // Prevents a second submit while the request is pending; the button comes back only in
        // onError.
        disableSubmitButton();
        try {
            // Start time for the minimum loading delay applied on success.
            final long delayStartTime = System.currentTimeMillis();

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("+");
            stringBuilder.append(this.phoneCodeView.getText().toString());
            stringBuilder.append(" ");
            stringBuilder.append(this.phoneEditText.getText().toString());

            Phonenumber.PhoneNumber number = this.phoneNumberUtil.parse(stringBuilder.toString(), countryIso);
            // International format with every non-digit removed, for example "447911123456"; this
            // is what gets stored and sent.
            String phoneDigitsOnly = this.phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("[^0-9]", "");
            String phone = this.phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

            getApp().getSettings().setPhone(phoneDigitsOnly);
            getApp().getSettings().setFormattedPhone(phone);

            // Stores the device language when no language code is set yet.
            if (TextUtils.isEmpty(getLanguageCode())) {
                getApp().getSettings().putString("lang", Locale.getDefault().getLanguage());
            }

            getApi().registerStep1(phoneDigitsOnly, getLanguageCode(), countryIso, new BaseCallback<RegisterStep1Response>() {
                @Override
                public void onResult(RegisterStep1Response response) {
                    // Saves the returned hash and whether registration is already complete before
                    // moving on.
                    getApp().getSettings().saveUserRegistration(response.hash, response.isRegCompleted());
                    // continue on to Step2
                    long delayEndTime = System.currentTimeMillis();
                    enforceMinimumDelay(delayStartTime, delayEndTime);

                    AnalyticsWrapper.trackPhoneEntered();
                }

                @Override
                public void onError(ApiError error) {
                    progressBar.setVisibility(View.GONE);
                    restoreSubmitButton();
                    handleApiError(error);
                }
            });

        } catch (Exception ex) {
            // On a parse or format failure the raw "code number" text from the screen is stored as
            // the phone instead.
            ex.printStackTrace();
            StringBuilder raw = new StringBuilder();
            raw.append(this.phoneCodeView.getText().toString());
            raw.append(" ");
            raw.append(this.phoneEditText.getText().toString());
            getApp().getSettings().setPhone(raw.toString());
        }
    }

    /**
     * Waits 2500 ms minus the time the request took: 900 ms used gives a 1600 ms wait, while 3000
     * ms used gives 1 ms.
     */
    private void enforceMinimumDelay(long delayStartTime, long delayEndTime) {
        // ensure a minimum loading time
        long minLoadDelay = 2500;

        long usedDelay = delayEndTime - delayStartTime;
        if (usedDelay < minLoadDelay) {
            minLoadDelay -= (usedDelay);
        } else {
            minLoadDelay = 1;
        }

        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(VerifyPhoneActivity.this.phoneEditText);
                Intent nextIntent = new Intent(VerifyPhoneActivity.this, ManualSmsVerificationActivity.class);
                // Starts the SMS step as the top of the task and finishes this screen, so back
                // does not return here.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.out_top);
                finish();
            }
        }, minLoadDelay);
    }

    private void disableSubmitButton() {
        // Hides the label by making its text transparent and removes the listener, rather than
        // disabling the view.
        submitButton.setTextColor(Color.TRANSPARENT);
        submitButton.setOnClickListener(null);
    }

    /**
     * Padding is saved first because setting a background resource can replace a view's padding
     * with the drawable's own.
     */
    final void restoreSubmitButton() {
        Rect ps = new Rect();
        ps.left = this.submitButton.getPaddingLeft();
        ps.right = this.submitButton.getPaddingRight();
        ps.top = this.submitButton.getPaddingTop();
        ps.bottom = this.submitButton.getPaddingBottom();

        this.submitButton.setTextColor(Color.WHITE);
        this.submitButton.setText(TX.getString(R.string.i_save));

        this.submitButton.setBackgroundResource(R.drawable.ripple_button);
        this.submitButton.setEnabled(true);
        this.submitButton.setPadding(ps.left, ps.top, ps.right, ps.bottom);
        this.submitButton.setVisibility(View.VISIBLE);
        this.submitButton.setOnClickListener(this);
    }

    @Override
    protected boolean requiresRegistration() {
        // This screen opens before registration is done, so the base activity must not demand it.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes this screen explicitly once the default back handling has run.
        finish();
    }

}
