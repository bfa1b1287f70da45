/*
 * Callbacks ChooseModePresenter uses to report registration, city lookup and city update outcomes.
 */
package com.pelteza.splash;

import com.pelteza.api.error.ApiError;

public interface ChooseModeView {

   void onCityLocated(long cityId, String area, String country);

   void onLocateCityError(ApiError error);

   void onRegistered();

   void onUpdateCityError(ApiError error);

   void showError(ApiError error);
}
