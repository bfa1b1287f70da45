/*
 * Reacts to automatic city location. If settings allow the located country, it selects the located
 * city through the presenter; otherwise, or when the lookup fails, it opens the city picker so the
 * user chooses by hand.
 */
package com.pelteza.presenters;

import android.content.Intent;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.registation.city.CityActivity;

class CityLocatedCallback extends BaseCallback<LocateCityResponse> {
    final AppGlobalPresenter presenter;

    CityLocatedCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(LocateCityResponse result) {
        String code = result.countryCode;
        // The check uses the country code, while the selection uses the city id from the same
        // response.
        if (presenter.getApp()
                .getSettings()
                .isCloudCountryAllowed(code)) {
            presenter.selectCity(result.id);
        } else {
            Intent intent = new Intent(presenter.getApp(), CityActivity.class);
            presenter.getApp().startActivityWithIntent(intent);
        }
    }

    @Override
    public void onError(ApiError error) {
        Intent intent = new Intent(presenter.getApp(), CityActivity.class);
        presenter.getApp().startActivityWithIntent(intent);
    }
}
