/*
 * Phone-number entry page of the registration flow. setupViews picks a default country, formats
 * typed digits with libphonenumber as the user types, and caps input length from that country's
 * example mobile number; setCountry swaps the formatter, dial code and length cap when another
 * country is picked. Submitting checks that the number is a valid mobile for the selected region
 * before the presenter is called. The presenter then drives the page back through showLoading,
 * waitMinimumDelay and showError, which disable and re-enable the submit button. formatter,
 * dialCode and regionCode are state shared by the watcher, the validator and getPhoneDigits.
 */
package com.pelteza.modedialog.pages.verifyphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CountrySelectionActivity;
import com.pelteza.api.DefaultApiImpl;
import com.pelteza.api.error.ApiError;
import com.pelteza.localization.TX;
import com.pelteza.modedialog.SwitchModeAwareActivity;
import com.pelteza.modedialog.pages.BasePage;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneView extends BasePage implements View.OnClickListener, VerifyPhoneView {

	private PhonePresenter presenter;
	ProgressBar progressBar;
	private TextView submitButton;
	EditText phoneInput;
	private TextView countryCodeView;
	private TextView countryNameView;

	/**
	 * Formatter for the current region; it is reused across edits, so it must be cleared after
	 * each pass or digits accumulate.
	 */
	AsYouTypeFormatter formatter;
	/**
	 * Scratch values for the text watcher; formattedNumber is reset to null after every pass.
	 */
	String nationalNumber, formattedNumber;

	private PhoneNumberUtil phoneUtil;
	/**
	 * Region used for parsing and validation; dialCode (with its leading '+') is fed to the
	 * formatter, and its length is trimmed off the formatted output.
	 */
	private String regionCode;
	String dialCode;

	public PhoneView(SwitchModeAwareActivity activity, ViewGroup group, LayoutInflater inflater) {
		super(activity, group, inflater);
		rootView = inflater.inflate(R.layout.fragment_register4_phone, group, false);
		setupViews(activity, rootView);

		presenter = new PhonePresenter(this);
		presenter.setApi(DefaultApiImpl.getInstance(activity.getApp()));
	}

	public void setupViews(final Context context, View view) {
		Typeface typefaceLight = getApp().getTypeface(1);
		TextView enterMobileTxt = (TextView) view.findViewById(R.id.enterMobileTxt);
		enterMobileTxt.setTypeface(typefaceLight);
		enterMobileTxt.setText(Html.fromHtml(TX.getString(R.string.enterMobileText)));

		phoneInput = (EditText) view.findViewById(R.id.phoneInput);
		phoneInput.setTypeface(typefaceLight);

		submitButton = (TextView) view.findViewById(R.id.registerSubmitButton);
		submitButton.setOnClickListener(this);

		countryCodeView = (TextView) view.findViewById(R.id.registerCountryCodeInput);
		countryCodeView.setTypeface(typefaceLight);
		countryCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the dial code and the country name open the same picker with request code
				// 678.
				activity.startActivityForResult(
						new Intent(activity, CountrySelectionActivity.class), 678);
				activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.registerPb);
		progressBar.getIndeterminateDrawable().setColorFilter(
				new LightingColorFilter(Color.BLACK, 0xFFFFFF));

		countryCodeView.getBackground().mutate().setColorFilter(
				ContextCompat.getColor(context, R.color.checkmate_riht_selector_yellow),
				PorterDuff.Mode.SRC_ATOP);
		phoneInput.getBackground().mutate().setColorFilter(
				ContextCompat.getColor(context, R.color.checkmate_riht_selector_yellow),
				PorterDuff.Mode.SRC_ATOP);

		countryNameView = (TextView) view.findViewById(R.id.registerCountryInputTv);
		countryNameView.setOnClickListener(this);
		countryNameView.setTypeface(typefaceLight);

		ProgressBar pb = (ProgressBar) view.findViewById(R.id.registerPb);
		pb.getIndeterminateDrawable().setColorFilter(
				new LightingColorFilter(Color.BLACK, 0xFFFFFF));

		TextView pleaseNote = (TextView) view.findViewById(R.id.pleaseNoteTxt);
		pleaseNote.setTypeface(typefaceLight);

		// Default country is the app's country code, else the device locale's country, replaced by
		// the first allowed registration country if not allowed, and "gb" if still empty.
		String defaultCountry = getApp().getCountryCode();
		if (TextUtils.isEmpty(defaultCountry)) {
			defaultCountry = Locale.getDefault().getCountry();
		}
		if (!getApp().getSettings().isRegCountryAllowed(defaultCountry)) {
			defaultCountry = getApp().getSettings().getFirstAllowedRegCountry();
		}
		if (TextUtils.isEmpty(defaultCountry)) {
			defaultCountry = "gb";
		}
		regionCode = defaultCountry.toUpperCase(Locale.ROOT);
		getApp().getSettings().setCountry(regionCode);
		// The dial code is looked up by country and language, with "+44" used if the lookup
		// returns null.
		dialCode = CountrySelectionActivity.getPhoneCode(defaultCountry, getApp().getSettings().getLang());
		if (dialCode == null) {
			dialCode = "+44";
		}
		countryCodeView.setText(dialCode.replace("+", ""));
		countryNameView.setText(CountrySelectionActivity.getCountryName(defaultCountry));
		phoneUtil = PhoneNumberUtil.getInstance();

		formatter = phoneUtil.getAsYouTypeFormatter(defaultCountry);

		TextWatcher watcher = new TextWatcher() {
			// Guards against re-entry: s.replace below fires afterTextChanged again, and the
			// nested call returns at once instead of formatting its own output.
			boolean editing = false;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (editing) {
					formattedNumber = null;
					return;
				}
				editing = true;

				if (s.length() > 0) {
					// Strips the separators the formatter added last time, so each pass re-formats
					// the raw digits.
					nationalNumber = s.toString().replaceAll("[^0-9]", "");
					//feed the dial code into the formatter first.
					for (int i = 0; i < dialCode.length(); i++) {
						formatter.inputDigit(dialCode.charAt(i));
					}
					//now set the user part of the number.
					for (int i = 0; i < nationalNumber.length(); i++) {
						formattedNumber = formatter.inputDigit(nationalNumber.charAt(i));
					}
					if (formattedNumber != null) {
						// Drops the dial code and the one separator after it; with dialCode "+44"
						// (length 3) this is substring(4). A null result becomes empty text.
						formattedNumber = formattedNumber.substring(dialCode.length() + 1);
					} else {
						formattedNumber = "";
					}
					//set the text.
					s.replace(0, s.length(), formattedNumber, 0, formattedNumber.length());
					// Resets the formatter so the next edit starts from an empty state.
					formatter.clear();
				}
				editing = false;

				phoneInput.setSelection(phoneInput.getText().length());//so that cursor is positioned at the end.
				formattedNumber = null;
			}
		};
		phoneInput.addTextChangedListener(watcher);

		applyLengthFilter(defaultCountry);
		phoneInput.requestFocus();
		activity.showKeyboard(phoneInput, 300);
	}

	private boolean isValidPhone() {
		// Accepts only a number that parses, is valid, belongs to regionCode and is MOBILE or
		// FIXED_LINE_OR_MOBILE; any parse exception yields false.
		String pn = "+" + countryCodeView.getText().toString() + " " + phoneInput.getText().toString();
		try {
			Phonenumber.PhoneNumber ph = phoneUtil.parse(pn, regionCode);
			if (ph != null && phoneUtil.isValidNumber(ph)) {
				String country = phoneUtil.getRegionCodeForNumber(ph).toUpperCase();
				if (country.equals(regionCode.toUpperCase())) {
					PhoneNumberUtil.PhoneNumberType phoneType = phoneUtil.getNumberType(ph);
					if ((phoneType == PhoneNumberUtil.PhoneNumberType.MOBILE) || (phoneType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// The submit listener is detached while loading, so a second request cannot start until
		// enableSubmit runs.
		int id = v.getId();
		if (id == submitButton.getId()) {
			if (isValidPhone()) {
				presenter.sendVerificationCode();
			} else {
				activity.showMessage(TX.getString(R.string.invalidPhoneNumber));
			}
		} else if (id == countryNameView.getId()) {
			activity.startActivityForResult(new Intent(activity,
							CountrySelectionActivity.class),
					678);
			activity.overridePendingTransition(R.anim.slide_in_up, R.anim.no_animation);
		}
	}

	/**
	 * Derives the maximum input length by running the region's example mobile number, in
	 * international format, through the formatter and subtracting the dial code plus separator;
	 * e.g. 15 formatted characters with "+44" give 15 - 4 = 11. On any exception the earlier
	 * filter stays in place.
	 */
	private void applyLengthFilter(String country) {
		//now updating max length filter accordingly
		int maxLength;
		try {
			Phonenumber.PhoneNumber numberProto = phoneUtil.getExampleNumberForType(country.toUpperCase(Locale.ROOT), PhoneNumberType.MOBILE);
			String formattedNumber = phoneUtil.format(numberProto, PhoneNumberFormat.INTERNATIONAL);
			formatter.clear();
			String s = "";
			for (int i = 0; i < formattedNumber.length(); i++) {
				s = formatter.inputDigit(formattedNumber.charAt(i));
			}
			maxLength = s.length() - (dialCode.length() + 1);
			InputFilter[] userFilterArray = new InputFilter[1];
			userFilterArray[0] = new InputFilter.LengthFilter(maxLength);
			phoneInput.setFilters(userFilterArray);
			// Leaves the formatter empty for the text watcher.
			formatter.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The formatter and dialCode must be replaced before applyLengthFilter, which reads both.
	 * Typed text is cleared only when the new region differs from the country stored in settings.
	 */
	public void setCountry(String dialCode, String code, String name) {
		countryNameView.setText(name);
		formatter = phoneUtil.getAsYouTypeFormatter(code);
		regionCode = code;
		this.dialCode = dialCode;
		applyLengthFilter(regionCode);
		if (!regionCode.equals(getApp().getSettings().getCountry())) {
			phoneInput.setText("");
		}
		countryCodeView.setText(dialCode.replace("+", ""));
	}

	@Override
	public void waitMinimumDelay(long timeTaken) {
		// keep the progress visible for at least 2.5 seconds in total
		long wait;
		// E.g. a 900 ms request waits 1600 ms more; anything at or over 2500 ms waits 1 ms.
		if (timeTaken < 2500L) {
			wait = 2500L - timeTaken;
		} else {
			wait = 1L;
		}
		progressBar.postDelayed(new Runnable() {
			public void run() {
				// The SMS page opens only when callbacks is set; the spinner is hidden and submit
				// re-enabled either way.
				if (callbacks != null)
					callbacks.showSmsPage();

				progressBar.setVisibility(View.GONE);
				enableSubmit();
			}
		}, wait);
	}

	@Override
	public void showError(ApiError resp) {
		progressBar.setVisibility(View.GONE);
		enableSubmit();
		activity.handleApiError(resp);
	}

	@Override
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		disableSubmit();
	}

	@Override
	public String getPhoneDigits() {
		try {
			String number = "+" + countryCodeView.getText().toString() + " " + phoneInput.getText().toString();
			Phonenumber.PhoneNumber ph = phoneUtil.parse(number, regionCode);
			// Digits-only international form, so it includes the country code without '+'; both
			// forms are stored in settings on each successful call.
			String phone = phoneUtil.format(ph, PhoneNumberFormat.INTERNATIONAL).replaceAll("[^0-9]", "");
			String interNumber = phoneUtil.format(ph, PhoneNumberFormat.INTERNATIONAL);
			getApp().getSettings().setPhone(phone);
			getApp().getSettings().setFormattedPhone(interNumber);
			return phone;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a parse failure; settings are left unchanged.
		return null;
	}

	@Override
	public String getRegionCode() {
		return regionCode;
	}

	private void disableSubmit() {
		// Hides the label and detaches the click listener while a request runs.
		submitButton.setTextColor(Color.TRANSPARENT);
		submitButton.setOnClickListener(null);
	}

	final void enableSubmit() {
		// Padding is saved first because setBackgroundResource can replace it with the drawable's
		// own padding; it is restored right after.
		Rect padding = new Rect();
		padding.left = submitButton.getPaddingLeft();
		padding.right = submitButton.getPaddingRight();
		padding.top = submitButton.getPaddingTop();
		padding.bottom = submitButton.getPaddingBottom();

		submitButton.setTextColor(Color.WHITE);
		submitButton.setText(TX.getString(R.string.continuee));
		submitButton.setBackgroundResource(R.drawable.selector_btn_next);
		submitButton.setEnabled(true);
		submitButton.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
	}

	public EditText getPhoneInput() {
		return phoneInput;
	}

}
