/*
 * Sends the first registration request for the phone page: the view shows loading, the API gets
 * phone digits, language and region, and on success the returned hash and completion flag are
 * saved and the elapsed time goes back to the view; errors are passed to the view.
 */
package com.pelteza.modedialog.pages.verifyphone;

import android.text.TextUtils;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep1Response;
import com.pelteza.presenters.BasePresenter;

import java.util.Locale;

public class PhonePresenter extends BasePresenter {

	VerifyPhoneView view;

	public PhonePresenter(VerifyPhoneView view) {
		this.view = view;
	}

	public void sendVerificationCode() {
		view.showLoading();
		// The elapsed time lets the view pad the spinner up to its minimum display time.
		final long startTime = System.currentTimeMillis();

		String phone = view.getPhoneDigits();
		// Falls back to the device language when no language is stored yet.
		if (TextUtils.isEmpty(getApp().getSettings().getLang())) {
			getApp().getSettings().setLang(Locale.getDefault().getLanguage());
		}
		String lang = getApp().getSettings().getLang();
		final String regCode = view.getRegionCode();
		getApi().registerStep1(phone, lang, regCode,
				new BaseCallback<RegisterStep1Response>() {
					@Override
					public void onResult(RegisterStep1Response response) {
						getApp().getSettings().saveUserRegistration(response.hash, response.isRegCompleted());
						final long timeTaken = System.currentTimeMillis() - startTime;

						view.waitMinimumDelay(timeTaken);
						AnalyticsWrapper.trackPhoneEntered();
					}

					@Override
					public void onError(ApiError e) {
						view.showError(e);
					}
				});
	}
}
