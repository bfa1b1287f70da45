/*
 * Runs the network steps of preview registration for a ChooseModeView. submitRegistration
 * registers with three null arguments, a fixed "en", the device id and the country code. It hands
 * the response to the app, then calls onRegistered. locateCity turns coordinates into a city and
 * either returns it to the view or sends its id to updateCity. Each call's error goes to a
 * matching view method, and exceptions thrown by the view are printed and swallowed.
 */
package com.pelteza.splash;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.presenters.BasePresenter;

public class ChooseModePresenter extends BasePresenter {

   ChooseModeView view;

   public ChooseModePresenter(ChooseModeView view) {
      this.view = view;
   }

   public void submitRegistration() {
      this.getApi().registerStep2(null, null, null, "en", this.getApp().getTelephonyDeviceId(), this.getApp().getCountryCode(), new BaseCallback<RegisterStep2Response>() {
         @Override
         public void onError(ApiError error) {
            try {
               ChooseModePresenter.this.view.showError(error);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onResult(RegisterStep2Response response) {
            try {
               // The app receives the response before the view is told, so onRegistered runs after
               // it is stored.
               ChooseModePresenter.this.getApp().onPreviewRegisterSuccess(response);
               ChooseModePresenter.this.view.onRegistered();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
   }

   public void updateCity(long cityId) {
      this.getApi().updateCity(cityId, new BaseCallback<UpdateCityResponse>() {
         @Override
         public void onError(ApiError error) {
            try {
               ChooseModePresenter.this.view.onUpdateCityError(error);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onResult(UpdateCityResponse response) {
            // Success saves the city info with a true flag and refreshes the global presenter; the
            // view is not called on this path.
            ChooseModePresenter.this.getApp().saveCityInfo(response, true);
            ChooseModePresenter.this.getApp().getGlobalPresenter().refresh();
         }
      });
   }

   public void locateCity(double latitude, double longitude) {
      this.getApi().locateCity(latitude, longitude, new BaseCallback<LocateCityResponse>() {
         @Override
         public void onError(ApiError error) {
            try {
               ChooseModePresenter.this.view.onLocateCityError(error);
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onResult(LocateCityResponse response) {
            String countryCode = response.countryCode;
            // Example: a country code for which isCloudCountryAllowed returns false goes to
            // onCityLocated with id, area and country; an allowed one goes to updateCity with only
            // the id.
            if(!ChooseModePresenter.this.getApp().getSettings().isCloudCountryAllowed(countryCode)) {
               ChooseModePresenter.this.view.onCityLocated(response.id, response.area, response.country);
            } else {
               ChooseModePresenter.this.updateCity(response.id);
            }

         }
      });
   }
}
