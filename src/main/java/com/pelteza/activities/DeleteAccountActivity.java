/*
 * Lets the user delete their account after retyping the phone number kept in settings. The country
 * views fill in the country name and dialling code, and updatePhoneFilter caps the input length
 * using a formatted example mobile number. A text watcher reformats what is typed with
 * libphonenumber's AsYouTypeFormatter. The delete button checks the dialling code plus the typed
 * digits against the stored phone and then calls the API. On success the progress dialog stays up
 * for at least about 800 ms, local data is cleared off the main thread, and the app restarts at
 * the splash screen.
 */
package com.pelteza.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.R;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.DeleteAccountResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.gcm.GCMUtils;
import com.pelteza.localization.TX;
import com.pelteza.splash.SplashActivity;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class DeleteAccountActivity extends CheckMateActivity {

    TextView phoneCodeView;

    EditText phoneNumberInput;

    Button deleteButton;

    /**
     * Length cap for the input, counted in formatted characters (the spaces and dashes the
     * formatter inserts count too), not in digits; the watcher also skips reformatting when the
     * stripped input is longer than this.
     */
    int maxDigits;

    AsYouTypeFormatter phoneFormatter;

    private TextView countryNameView;

    private String countryCode;

    private ProgressBar progressBar;

    private PhoneNumberUtil phoneNumberUtil;

    /**
     * Typed text with dashes and spaces removed, rebuilt on each watcher pass.
     */
    String nationalNumber;

    /**
     * Output of the formatter during one afterTextChanged pass; reset to null at the end of every
     * pass so a later pass that skips formatting does not reuse old text.
     */
    String formattedNumber;

    private Dialog progressDialog;

    /**
     * Dialling code as CountrySelectionActivity returns it, possibly with a leading '+'; the code
     * view shows it without the '+'.
     */
    String phoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TX.setActivityLayout(this, R.layout.activity_delete_account, getLanguageCode());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(TX.getString(R.string.label_profile_deleteAccount));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupViews();
    }

    private void setupViews() {
        countryNameView = (TextView) findViewById(R.id.deleteAccount_countryName_tv);
        phoneNumberInput = (EditText) findViewById(R.id.deleteAccount_phoneNumber_input);
        phoneCodeView = (TextView) findViewById(R.id.deleteAccount_phoneCode_tv);
        Typeface tp = CheckMateApp.getInstance().getTypeface(1);

        phoneCodeView.setTypeface(tp);
        phoneNumberInput.setTypeface(tp);
        countryNameView.setTypeface(tp);

        // With no stored country, phoneCode stays null, the length filter is not installed and the
        // code view keeps its layout text.
        countryCode = getApp().getSettings().getCountry();
        if (countryCode != null) {
            phoneCode = CountrySelectionActivity.getPhoneCode(countryCode, getLanguageCode());
            countryNameView.setText(CountrySelectionActivity.getCountryName(countryCode));
            if (phoneCode != null) {
                // The '+' is dropped because the delete check joins this view's text with the
                // typed digits and compares the result with the stored phone.
                phoneCodeView.setText(phoneCode.replace("+", ""));
            }
        }

        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the code view and the country name open the picker with request code 2000;
                // onActivityResult does not check the request code.
                startActivityForResult(new Intent(DeleteAccountActivity.this, CountrySelectionActivity.class), 2000);
            }
        });

        if (Build.VERSION.SDK_INT < 21) {
            // mutate() gives this view its own drawable state, so the grey tint does not spread to
            // other views that share the same background drawable.
            phoneCodeView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.bg_grey), PorterDuff.Mode.SRC_ATOP);
        }

        if (Build.VERSION.SDK_INT < 21) {
            phoneNumberInput.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.bg_grey), PorterDuff.Mode.SRC_ATOP);
        }

        deleteButton = (Button) findViewById(R.id.deleteAccount_delete_btn);

        phoneNumberUtil = PhoneNumberUtil.getInstance();
        phoneFormatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode);

        progressBar = (ProgressBar) findViewById(R.id.deleteAccount_phoneSave_pb);
        // The lighting filter multiplies RGB by zero and then adds full white, so the spinner is
        // drawn white whatever its original colour.
        progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));

        updatePhoneFilter(phoneCode, countryCode);

        TextView tv = (TextView) findViewById(R.id.deleteAccount_description_tv);
        tv.setText(TX.getString(R.string.dialog_deleteAccount_description));
        tv.setTypeface(tp);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the separators the formatter inserted, so the comparison uses digits
                // only.
                String phoneNumber = phoneNumberInput.getText().toString().replace(" ", "").replace("-", "");

                if (phoneNumber.length() == 0) {
                    showMessage(TX.getString(R.string.dialog_deleteAccount_errorEmpty));
                } else if (!(phoneCodeView.getText().toString()+phoneNumber).equals(getApp().getSettings().getPhone())) {
                    showMessage(TX.getString(R.string.dialog_deleteAccount_errorNotMatch));
                } else {
                    deleteAccount();
                }
            }
        });

        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(DeleteAccountActivity.this, CountrySelectionActivity.class);
                startActivityForResult(intent, 2000);
            }
        });

        TextWatcher watcher = new TextWatcher() {

            // Guards against re-entry: s.replace below fires afterTextChanged again, and the
            // nested call sees the flag and skips reformatting.
            boolean textChangedInternally = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!textChangedInternally) {
                    textChangedInternally = true;
                    if (s.length() > 0) {
                        String phoneNumber = s.toString();
                        nationalNumber = phoneNumber.replace("-", "").replace(" ", "");
                        if (nationalNumber.length() <= maxDigits) {
                            // The dialling code is fed in first so the formatter applies that
                            // region's layout; its output therefore starts with the code and a
                            // separator.
                            for (int i = 0; i < phoneCode.length(); i++) {
                                phoneFormatter.inputDigit(phoneCode.charAt(i));

                            }

                            for (int i = 0; i < nationalNumber.length(); i++) {
                                // Each inputDigit returns the whole number formatted so far, and
                                // only the last result is kept; with code "+44", output "+44 7700
                                // 900123" becomes "7700 900123" after substring(4).
                                formattedNumber = phoneFormatter.inputDigit(nationalNumber.charAt(i)).substring(phoneCode.length() + 1);
                            }

                            if (formattedNumber != null) {
                                s.replace(0, s.length(), formattedNumber, 0, formattedNumber.length());
                            }
                            // Resets the formatter so the next edit is formatted from the start
                            // and not appended to this run.
                            phoneFormatter.clear();
                        }
                    }
                    textChangedInternally = false;
                }

                if (phoneNumberInput.getText().length() > 0) {
                    // The replacement can change the text length, so the cursor is moved back to
                    // the end.
                    phoneNumberInput.setSelection(phoneNumberInput.getText().toString().length());
                }

                formattedNumber = null;
            }
        };

        phoneNumberInput.addTextChangedListener(watcher);

        // When settings ask for double confirmation, the divider is hidden and a warning text is
        // shown in its place.
        if (getApp().getSettings().isDoubleConfirmationRequired()) {
            findViewById(R.id.deleteAccount_divider).setVisibility(View.GONE);
            TextView danger = (TextView) findViewById(R.id.deleteAccount_doubleConfirmation_tv);
            danger.setText(TX.getString(R.string.dialog_deleteAccount_doubleConfirmation));
            danger.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard(phoneNumberInput);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the stored phone rather than the typed one; the click handler calls this only after
     * the two are found equal.
     */
    final void deleteAccount() {
        hideKeyboard(phoneNumberInput);
        final long mStartTime = System.currentTimeMillis();

        showMessageDialog(TX.getString(R.string.dialog_deleteAccount_deleting));

        getApi().deleteAccount(getApp().getSettings().getPhone(), new BaseCallback<DeleteAccountResponse>() {
            @Override
            public void onResult(final DeleteAccountResponse response) {
                resetDeleteState();
                // A result with deleted == 0 only closes the progress dialog and keeps the user on
                // this screen.
                if (response.deleted == 0) {
                    dismissDialog();
                } else {
                    final long mCurrentTime = System.currentTimeMillis();
                    // Keeps the dialog visible for at least 800 ms: a reply after 300 ms waits 500
                    // ms more, and a reply after 1000 ms waits 1 ms.
                    final long delay = 800 > mCurrentTime - mStartTime ? (800 - (mCurrentTime - mStartTime)) : 1;
                    // Posting through the button runs clearLocalData on the main thread after the
                    // delay.
                    deleteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearLocalData();
                        }
                    }, delay);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                resetDeleteState();
                dismissDialog();
                handleApiError(apiError);
                showKeyboard(phoneNumberInput);
            }
        });
    }

    /**
     * Logs out, clears the API cache and re-registers for push in the background; onPostExecute
     * then shows the success message on the main thread, starts the splash screen with CLEAR_TOP
     * and finishes this activity.
     */
    final void clearLocalData() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                getApp().logout();
                getApp().getApiInterface().clearCache();
                GCMUtils.registerAsync(DeleteAccountActivity.this);
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                showMessage(TX.getString(R.string.text_deleteAccount_success));
                Intent intent = new Intent(DeleteAccountActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getApp().startActivityWithIntent(intent);
                finish();
            }
        }.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is closed in both onStop and onDestroy so its window is not left attached to
        // a stopped or destroyed activity.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * Puts the button back to its enabled, idle label and hides the inline progress bar; both API
     * callbacks call it first.
     */
    final void resetDeleteState() {
        deleteButton.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        deleteButton.setText(TX.getString(R.string.dialog_deleteAccount_deleteBtn));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result replaces the country, using the extras "countryCode", "name" and
        // "phoneCode".
        if (resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("countryCode");
            countryNameView.setText(data.getStringExtra("name"));
            phoneCode = data.getStringExtra("phoneCode");
            // The formatter is rebuilt for the new region before the length cap is recomputed,
            // because both depend on the country.
            phoneFormatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode);
            updatePhoneFilter(phoneCode, countryCode);
            phoneCodeView.setText(data.getStringExtra("phoneCode").replace("+", ""));
        }
    }

    /**
     * Formats the region's example mobile number the same way the watcher does and uses the
     * formatted length as the input cap; nothing changes if either argument is null.
     */
    private void updatePhoneFilter(String phoneCode, String countryCode) {
        if (phoneCode != null && countryCode != null) {
            // getNationalNumber returns a long, and the string concatenation turns it into digits.
            String phoneNumber = "" + phoneNumberUtil.getExampleNumberForType(countryCode.toUpperCase(Locale.ROOT), PhoneNumberUtil.PhoneNumberType.MOBILE).getNationalNumber();

            AsYouTypeFormatter ayt = phoneNumberUtil.getAsYouTypeFormatter(countryCode);

            maxDigits = phoneNumber.length();

            for (int i = 0; i < phoneCode.length(); i++) {
                ayt.inputDigit(phoneCode.charAt(i));
            }

            for (int i = 0; i < phoneNumber.length(); i++) {
                // Only the last return value matters; it is the full formatted string including
                // the code, e.g. "+44 7400 123456", which is 15 characters.
                maxDigits = ayt.inputDigit(phoneNumber.charAt(i)).length();
            }

            // Formatted length without the phone code and the separator after it
            maxDigits = maxDigits - phoneCode.length() - 1;

            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxDigits);
            phoneNumberInput.setFilters(filters);
        }
    }

    private void showMessageDialog(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_progress, null, false);
        TextView text = (TextView) dialogView.findViewById(R.id.progressDialog_text_tv);
        text.setText(msg);

        // Cannot be cancelled by the user; it is kept in progressDialog so dismissDialog can close
        // it from the callbacks and lifecycle methods.
        progressDialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .theme(Theme.LIGHT)
                .cancelable(false).build();

        Window window = progressDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        progressDialog.show();
    }

    final void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
