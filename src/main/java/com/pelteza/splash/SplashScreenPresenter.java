/*
 * Holds a SplashScreenView and a static callback that forwards the init API outcome to it: errors
 * go to onInitError and responses to onInitLoaded. The callback reaches the view through its own
 * presenter field. Any exception the view throws is printed and swallowed.
 */
package com.pelteza.splash;

import com.pelteza.presenters.BasePresenter;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.InitResponse;

public class SplashScreenPresenter extends BasePresenter {
   SplashScreenView view;

   static class InitCallback extends BaseCallback<InitResponse> {
      SplashScreenPresenter presenter;

      @Override
      public void onError(ApiError error) {
         try {
            this.presenter.view.onInitError(error);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      @Override
      public void onResult(InitResponse response) {
         try {
            this.presenter.view.onInitLoaded(response);
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
