/*
 * After the server changes the city, saves the city info, posts a city-updated event and then
 * sends contacts. An error from the server reopens the city picker.
 */
package com.pelteza.presenters;

import android.content.Intent;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.events.CityUpdatedEvent;
import com.pelteza.registation.city.CityActivity;

import de.greenrobot.event.EventBus;

class UpdateCityCallback extends BaseCallback<UpdateCityResponse> {

    final AppGlobalPresenter presenter;

    UpdateCityCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(UpdateCityResponse result) {
        // Any exception in these steps is only printed, so a failure while saving skips the event
        // and the contacts upload without opening the picker.
        try {
            presenter.getApp().saveCityInfo(result, true);
            EventBus.getDefault().post(new CityUpdatedEvent(result));
            presenter.sendContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiError error) {
        Intent intent = new Intent(presenter.getApp(), CityActivity.class);
        presenter.getApp().startActivityWithIntent(intent);
    }
}
