/*
 * Callbacks that PhoneConfirmPresenter reports to: code request, code verification, city lookup
 * and city update, with elapsed milliseconds for both code calls.
 */
package com.pelteza.registation.sms;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.RegisterStep2Response;

public interface PhoneConfirmView {
    void onVerificationSuccess(long timeElapsed, RegisterStep2Response response);
    void onVerificationError(long timeElapsed, ApiError error);
    void onCodeRequested(long timeElapsed);
    void onCodeRequestError(long timeElapsed, ApiError error);
    void onCityLocated(long id, String area, String country);
    void onLocateCityError(ApiError error);
    void onUpdateCityError(ApiError error);
}
