/*
 * Callbacks through which ProfilePresenter reports each step's outcome, plus the source of the
 * name it reads when submitting.
 */
package com.pelteza.registation.profile;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAvatarListResponse;

public interface ProfileView {
    /**
     * Milliseconds from the start of the name save to the dashboard loading.
     */
    void onDashboardLoaded(long duration);

    void onSaveUserNameError(ApiError error);

    void onAvatarListLoaded(GetAvatarListResponse response);

    void onAvatarListError(ApiError error);

    void onAvatarRequiredError(ApiError error);

    void onProfessionsError(ApiError error);

    void onGeneralError(ApiError error);

    void onDashboardError(ApiError error);

    String getUserName();
}
