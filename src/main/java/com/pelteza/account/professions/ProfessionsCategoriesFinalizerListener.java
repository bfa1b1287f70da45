/*
 * Follows a RegistrationFinalizer run for the categories screen. It keeps the screen's finalizing
 * flag true from onStarted until the run ends, whether in success or in either kind of error.
 */
package com.pelteza.account.professions;

import com.pelteza.api.error.ApiError;
import com.pelteza.registation.RegistrationFinalizer;

class ProfessionsCategoriesFinalizerListener implements RegistrationFinalizer.FinalizerListener {
    final ProfessionsCategoriesActivity activity;
    final RegistrationFinalizer finalizer;

    ProfessionsCategoriesFinalizerListener(ProfessionsCategoriesActivity activity, RegistrationFinalizer registrationFinalizer) {
        this.activity = activity;
        this.finalizer = registrationFinalizer;
    }

    @Override
    public void onStarted() {
        this.activity.finalizing = true;
    }

    @Override
    public void onFinished(boolean locationUpdated) {
        // The finalizer's start time is passed on before finalizing is cleared, so the flag is
        // still true during onRegistrationFinished; locationUpdated is ignored.
        this.activity.onRegistrationFinished(this.finalizer.getStartTime());
        this.activity.finalizing = false;
    }

    @Override
    public void onApiError(ApiError error) {
        // Both error paths hide progress, clear the flag and show the error through
        // handleApiError; errorCode is not used.
        this.activity.finalizing = false;
        this.activity.hideProgress();
        this.activity.handleApiError(error);
    }

    @Override
    public void onErrorWithCode(int errorCode, ApiError error) {
        this.activity.hideProgress();
        this.activity.finalizing = false;
        this.activity.handleApiError(error);
    }
}
