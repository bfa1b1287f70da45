package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.PeopleUpdatesResponse;

class AppGlobalPresenter$27 extends BaseCallback<PeopleUpdatesResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenter$27(AppGlobalPresenter presenter) {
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
