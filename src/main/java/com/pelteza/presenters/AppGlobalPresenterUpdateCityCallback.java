package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.CityUpdatedEvent;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterUpdateCityCallback extends BaseCallback<UpdateCityResponse> {
   final AppGlobalPresenter presenter;
   final boolean replaceCity;

   AppGlobalPresenterUpdateCityCallback(AppGlobalPresenter presenter, boolean replaceCity) {
      this.presenter = presenter;
      this.replaceCity = replaceCity;
   }

   @Override
   public void onError(ApiError e) {
      EventBus.getDefault().post(new ApiErrorEvent(e));
   }

   @Override
   public void onResult(UpdateCityResponse response) {
      this.presenter.getApp().saveCityInfo(response, this.replaceCity);
      CityUpdatedEvent event = new CityUpdatedEvent(response.id, response.city, response.area, response.country, response.countryCode);
      EventBus.getDefault().post(event);
      this.presenter.sendPingToServer(true, true);
   }
}
