/*
 * Handles the ping request that supplies server base addresses. When success is positive it
 * applies the new API base address to settings and the app, and stores the API, resource and
 * redirect base addresses. If loadDefaults is set, it then loads the first page. Errors are
 * ignored.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.PingResponse;

class AppGlobalPresenterPingCallback extends BaseCallback<PingResponse> {
   final AppGlobalPresenter presenter;
   final boolean loadDefaults;

   AppGlobalPresenterPingCallback(AppGlobalPresenter presenter, boolean loadDefaults) {
      this.presenter = presenter;
      this.loadDefaults = loadDefaults;
   }

   @Override
   public void onError(ApiError e) {
   }

   @Override
   public void onResult(PingResponse response) {
      // A zero or negative success leaves the current addresses and the first page untouched.
      if(response.success > 0) {
         this.presenter.getApp().getSettings().setApiBaseUrl(response.apiBaseUrl);
         this.presenter.getApp().getSettings().putString("api_base_url", response.apiBaseUrl);
         this.presenter.getApp().getSettings().putString("res_base_url", response.resBaseUrl);
         this.presenter.getApp().getSettings().putString("redir_base_url", response.redirBaseUrl);
         this.presenter.getApp().updateApiBaseUrl(response.apiBaseUrl);
         if(this.loadDefaults) {
            this.presenter.loadFirstPage();
         }
      }

   }
}
