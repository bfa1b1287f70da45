/*
 * Saves the profile from a successful update reply into home stats unless the app is in preview
 * mode; errors are ignored.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.models.HomeStats;

class UpdateProfileCallback extends BaseCallback<UpdateProfileResponse> {

    final AppGlobalPresenter presenter;

    UpdateProfileCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(UpdateProfileResponse result) {
        // In preview mode the stored profile data is left untouched.
        if (!presenter.isDemo()) {
            HomeStats.saveProfile(presenter.getApp(), result);
        }
    }

    @Override
    public void onError(ApiError error) {

    }

}
