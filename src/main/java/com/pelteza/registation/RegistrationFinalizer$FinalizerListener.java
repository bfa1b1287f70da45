package com.pelteza.registation;

import com.pelteza.api.error.ApiError;

public interface RegistrationFinalizer$FinalizerListener {

	void onStarted();
	void onErrorWithCode(int code, ApiError error);
	void onApiError(ApiError error);
	void onFinished(boolean standalone);
}
