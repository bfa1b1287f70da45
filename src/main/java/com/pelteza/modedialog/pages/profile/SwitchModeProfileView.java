/*
 * Callbacks the presenter uses to report avatar and name saving progress, elapsed times, errors
 * and the entered name.
 */
package com.pelteza.modedialog.pages.profile;

import com.pelteza.api.error.ApiError;

public interface SwitchModeProfileView {
    void showSaving();

    void onNameSaved(long time);

    void onNameError(ApiError error);

    void showNameRequired();

    void onAvatarSaved(long time);

    void onAvatarError(ApiError error);

    void onSaveSuccess();

    void showUploading();

    String getUserName();
}
