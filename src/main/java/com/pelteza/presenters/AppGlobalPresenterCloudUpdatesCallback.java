/*
 * Handles the cloud updates request: a result is passed to the presenter's saveCloudUpdates, while
 * an error clears the presenter's categoriesRequested flag and posts a NetworkUpdatesError event
 * for subscribers.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.events.NetworkUpdatesError;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterCloudUpdatesCallback extends BaseCallback<CloudUpdatesResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterCloudUpdatesCallback(AppGlobalPresenter presenter) {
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
