/*
 * Handles the most popular request: a result is saved asynchronously and the saved listener
 * finishes the request. An error clears dashboardRequested at once and tells the search view,
 * skipping it when none is attached.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.MostPopularResponse;
import com.pelteza.data.MostPopularStorage;

class AppGlobalPresenterMostPopularCallback extends BaseCallback<MostPopularResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterMostPopularCallback(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.dashboardRequested = false;
      if(this.presenter.searchView != null) {
         this.presenter.searchView.onMostPopularError(e);
      }

   }

   @Override
   public void onResult(MostPopularResponse response) {
      MostPopularStorage.saveAsync(this.presenter.getApp(), response, new AppGlobalPresenterMostPopularSavedListener(this));
   }
}
