/*
 * Receives the error when the presenter's init request fails.
 */
package com.pelteza.registation.interrupted;

import com.pelteza.api.error.ApiError;

public interface InterruptedRegistrationView {

	void onInitError(ApiError apiError);
}
