/*
 * Handles the fields request: a result goes to the presenter's saveFields with the same showLoaded
 * flag, and on error with showLoaded set, fields are still marked loaded and registration
 * completion is rechecked.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetFieldsResponse;

class AppGlobalPresenterFieldsCallback extends BaseCallback<GetFieldsResponse> {
   final AppGlobalPresenter presenter;
   final boolean showLoaded;

   AppGlobalPresenterFieldsCallback(AppGlobalPresenter presenter, boolean showLoaded) {
      this.presenter = presenter;
      this.showLoaded = showLoaded;
   }

   @Override
   public void onError(ApiError e) {
      // Without showLoaded, an error has no effect.
      if(this.showLoaded) {
         this.presenter.getApp().getSettings().putBoolean("fields_loaded", true);
         this.presenter.getApp().checkRegistrationFinished();
      }

   }

   @Override
   public void onResult(GetFieldsResponse response) {
      this.presenter.saveFields(response, this.showLoaded);
   }
}
