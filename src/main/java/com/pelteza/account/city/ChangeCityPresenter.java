/*
 * Holds the selected city id, where -1 means none, and resolves coordinates to a city through the
 * API. It reports the result to the view along with the milliseconds spent, which the view uses to
 * pace its dialog.
 */
package com.pelteza.account.city;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.presenters.BasePresenter;

public class ChangeCityPresenter extends BasePresenter {

    ChangeCityView view;

    /**
     * -1 means no city is chosen. The activity checks for this value on save and on back.
     */
    long selectedCityId = -1;

    public ChangeCityPresenter(ChangeCityView view) {
        this.view = view;
    }

    public void locateCity(double lat, double lng) {
        // Start time for the spentTime value passed to either callback.
        final long startTime = System.currentTimeMillis();
        getApi().locateCity(lat, lng, new BaseCallback<LocateCityResponse>() {
            @Override
            public void onResult(LocateCityResponse result) {
                // The id is stored before the view is notified, so it is already set when
                // onLocateSuccess runs.
                selectedCityId = result.id;
                view.onLocateSuccess(result, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onError(ApiError error) {
                view.onLocateError(error, System.currentTimeMillis() - startTime);
            }
        });
    }

    public long getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(long selectedCityId) {
        this.selectedCityId = selectedCityId;
    }

}
