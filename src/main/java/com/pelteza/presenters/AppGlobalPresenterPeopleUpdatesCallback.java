/*
 * Handles the people updates request: results go to the presenter's savePeopleUpdates, and an
 * error only clears the presenter's cloudRequested flag.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.PeopleUpdatesResponse;

class AppGlobalPresenterPeopleUpdatesCallback extends BaseCallback<PeopleUpdatesResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterPeopleUpdatesCallback(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.cloudRequested = false;
   }

   @Override
   public void onResult(PeopleUpdatesResponse response) {
      this.presenter.savePeopleUpdates(response);
   }
}
