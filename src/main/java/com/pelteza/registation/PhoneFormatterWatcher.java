/*
 * Reformats a phone number field as the user types, using libphonenumber's as-you-type formatter
 * for the device's default country. On each edit, every non-separator character is replayed
 * through the formatter and the formatted string replaces the text, with the cursor kept beside
 * the same digit. Typing or deleting a separator character turns formatting off until the field is
 * emptied. The replacing flag stops the watcher's own rewrite from being formatted again.
 */
package com.pelteza.registation;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneFormatterWatcher implements TextWatcher {

	private AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().getCountry());
	private boolean replacing;
	private boolean resetPending;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!replacing && !resetPending) {
			// Here count is the number of characters about to be removed, so deleting a separator
			// pauses formatting.
			if (count > 0 && hasDigits(s, start, count)) {
				reset();
				return;
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!replacing && !resetPending) {
			if (count > 0 && hasDigits(s, start, count)) {
				reset();
				return;
			}
		}

	}

	@Override
	public synchronized void afterTextChanged(Editable s) {
		// While paused, formatting stays off until the field is empty, so clearing the field turns
		// it back on.
		if (this.resetPending) {
			this.resetPending = s.length() != 0;
		} else if (!this.replacing) {
			String formatted = this.formatNumber(s, Selection.getSelectionEnd(s));
			if (formatted != null) {
				int selection = this.formatter.getRememberedPosition();
				this.replacing = true;
				s.replace(0, s.length(), formatted, 0, formatted.length());
				// If the Editable altered the text while taking it, the remembered position may
				// not fit, so the cursor is left where replace put it.
				if (formatted.equals(s.toString())) {
					Selection.setSelection(s, selection);
				}

				this.replacing = false;
			}
		}

	}

	private String formatNumber(CharSequence number, int selectionEnd) {
		char lastNonSeperator = 0;
		boolean hasCursor = false;
		int curIndex = selectionEnd - 1;
		String formatted = null;
		this.formatter.clear();
		int N = number.length();

		// Each character is fed one step late so its cursor flag is known: the last non-separator
		// at or before the cursor goes through inputDigitAndRememberPosition. Example: in "1-2"
		// with the cursor after the dash, the '1' is remembered. Returns null when there are no
		// non-separators.
		for (int index = 0; index < N; ++index) {
			char nextChar = number.charAt(index);
			if (PhoneNumberUtils.isNonSeparator(nextChar)) {
				if (lastNonSeperator != 0) {
					formatted = this.formatDigit(lastNonSeperator, hasCursor);
					hasCursor = false;
				}

				lastNonSeperator = nextChar;
			}

			if (index == curIndex) {
				hasCursor = true;
			}
		}

		if (lastNonSeperator != 0) {
			formatted = this.formatDigit(lastNonSeperator, hasCursor);
		}

		return formatted;
	}

	private String formatDigit(char lastNonSeperator, boolean hasCursor) {
		return hasCursor ? this.formatter.inputDigitAndRememberPosition(lastNonSeperator) : this.formatter.inputDigit(lastNonSeperator);
	}

	private void reset() {
		this.resetPending = true;
		this.formatter.clear();
	}

	private boolean hasDigits(CharSequence text, int startIndex, int length) {
		for (int i = startIndex; i < startIndex + length; ++i) {
			// True when any character in the range is not a non-separator.
			if (!PhoneNumberUtils.isNonSeparator(text.charAt(i))) {
				return true;
			}
		}

		return false;
	}
}
