package com.pelteza.registation;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;

class RegistrationFinalizer$2 extends BaseCallback<AccountFinalizeResponse> {

	final RegistrationFinalizer finalizer;

	RegistrationFinalizer$2(RegistrationFinalizer finalizer) {
		this.finalizer = finalizer;
	}

	@Override
	public void onError(ApiError error) {
		if(finalizer.listener != null) {
			finalizer.listener.onApiError(error);
		}

	}

	@Override
	public void onResult(AccountFinalizeResponse data) {
		finalizer.getApp().getSettings().markProfileFilled();
		if(data.isRegCompleted()) {
			if(finalizer.standalone) {
				if(finalizer.listener != null) {
					finalizer.listener.onFinished(true);
				}
			} else {
				finalizer.loadDashboard();
			}
		} else if(finalizer.listener != null) {
			finalizer.listener.onFinished(true);
		}
	}
}
