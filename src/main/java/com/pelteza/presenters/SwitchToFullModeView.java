/*
 * Callbacks SwitchToFullModePresenter uses to report each failed step of its chain, and the
 * dashboard finishing whether it loaded or failed.
 */
package com.pelteza.presenters;

import com.pelteza.api.error.ApiError;

public interface SwitchToFullModeView {
    void showLocateError(ApiError error);

    void onDashboardLoaded();

    void showUpdateCityError(ApiError error);

    void showContactsError(ApiError error);

    void showPeopleError(ApiError error);

    void showProfileError(ApiError error);
}
