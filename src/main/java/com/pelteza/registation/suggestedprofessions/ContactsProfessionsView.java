/*
 * Callbacks for the contact-based profession suggestions screen: selection changes, save, load and
 * general errors, and loading state.
 */
package com.pelteza.registation.suggestedprofessions;

import com.pelteza.api.error.ApiError;

public interface ContactsProfessionsView {

    void onProfessionSelected(long id, boolean selected);
    void showSaveError(ApiError error);
    void showLoadError(ApiError error);
    void showError(ApiError error);
    void showLoading();
    void hideLoading();
}
