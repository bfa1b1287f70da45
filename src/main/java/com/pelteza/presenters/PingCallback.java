/*
 * Handles the ping reply. When success equals 1, it stores the API, resource and redirect base
 * URLs from the response and records the ping time. Any other value, or an error, leaves settings
 * unchanged.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.PingResponse;
import com.pelteza.app.AppSettings;

class PingCallback extends BaseCallback<PingResponse> {

    final AppGlobalPresenter presenter;

    PingCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(PingResponse result) {
        if (result.success == 1) {
            AppSettings settings = presenter.getApp().getSettings();
            settings.setApiBaseUrl(result.apiBaseUrl);
            settings.setResBaseUrl(result.resBaseUrl);
            settings.setRedirBaseUrl(result.redirBaseUrl);
            settings.savePingTimestamp();
        }
    }

    @Override
    public void onError(ApiError error) {
    }
}
