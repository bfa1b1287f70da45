/*
 * Contract through which the presenter drives the phone page and reads its input.
 */
package com.pelteza.modedialog.pages.verifyphone;

import com.pelteza.api.error.ApiError;

public interface VerifyPhoneView {
	void showLoading();

	void waitMinimumDelay(long timeTaken);

	void showError(ApiError resp);

	String getPhoneDigits();

	String getRegionCode();
}
