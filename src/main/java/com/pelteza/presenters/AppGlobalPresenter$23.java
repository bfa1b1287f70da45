package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.events.NetworkUpdatesError;

import de.greenrobot.event.EventBus;

class AppGlobalPresenter$23 extends BaseCallback<CloudUpdatesResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenter$23(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.categoriesRequested = false;
      EventBus.getDefault().post(new NetworkUpdatesError(e));
   }

   @Override
   public void onResult(CloudUpdatesResponse response) {
      this.presenter.saveCloudUpdates(response);
   }
}
