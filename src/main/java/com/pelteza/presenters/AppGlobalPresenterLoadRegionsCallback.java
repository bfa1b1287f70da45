/*
 * Handles the resources request: a result is saved into the settings preferences through
 * ResourcesStorage, and on both success and error the presenter goes on to loadUserProfile(false),
 * so the profile load follows either way.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.data.ResourcesStorage;

class AppGlobalPresenterLoadRegionsCallback extends BaseCallback<GetResourcesResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterLoadRegionsCallback(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.loadUserProfile(false);
   }

   @Override
   public void onResult(GetResourcesResponse response) {
      ResourcesStorage.saveResources(this.presenter.getApp().getSettings().getPreferences(), response, null);
      this.presenter.loadUserProfile(false);
   }
}
