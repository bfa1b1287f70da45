/*
 * Adapts Retrofit outcomes to a caller's BaseCallback. Results pass straight through, but the
 * application first gets a chance to handle certain errors itself.
 */
package com.pelteza.api.preview;

import com.pelteza.api.APICallback;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.ServerResponse;

class ResponseCallback extends APICallback {
	final PreviewApiImpl impl;
	final BaseCallback callback;

	ResponseCallback(final PreviewApiImpl impl, BaseCallback callback) {
		this.impl = impl;
		this.callback = callback;
	}
	
	@Override
	public void onResult(ServerResponse result) {
		if (callback != null)
		{
			callback.onResult(result);
		}
	}
	
	@Override
	public void onError(ApiError error) {
		// With an application present, unsupported-version, API-unavailable and authorization
		// errors are handled app-wide and never reach the caller's callback; only other errors are
		// forwarded.
		if (impl.application != null) {
			if (error.isUnsupportedVersion())
				impl.application.showUnsupportedVersionScreen(error.getMessage());
			else if (error.isApiNotAvailable())
				impl.application.showErrorScreen(error.getMessage(), false);
			else if (error.isAuthorizationFailed()) {
				// The stored token and user id are cleared before the registration error is shown.
				impl.application.getSettings().setAuthToken(null);
				impl.application.getSettings().setUserId(null);
				impl.application.showRegistrationError(error.getMessage());
			}
			else if (callback != null){
				callback.onError(error);
			}
		}
		else if (callback != null) {
			callback.onError(error);
		}
	}
	
	@Override
	public void onNetworkError(ApiError error) {
		if (callback != null)
			callback.onError(error);
	}
}
