/*
 * Ends a contacts upload started by the presenter. Success records the checksum, marks contacts as
 * uploaded and refreshes global state with the caller's refresh flag; failure shows the API error.
 */
package com.pelteza.presenters;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateContactsResponse;
import com.pelteza.registation.contacts.SendContactsTask;

class ContactsSentCallback implements SendContactsTask.OnContactsSentCallback {

    final AppGlobalPresenter presenter;
    final boolean refresh;

    ContactsSentCallback(AppGlobalPresenter presenter, boolean refresh) {
        this.presenter = presenter;
        this.refresh = refresh;
    }

    @Override
    public void onContactsSent(UpdateContactsResponse response, String crc32) {
        presenter.getApp().getSettings().setCurrentContactsCrc32(crc32);
        presenter.getApp().getSettings().markContactsUploaded();
        presenter.getApp().refreshGlobalState(refresh);
        // Both paths clear the presenter's contactsSending flag, after their other steps.
        presenter.contactsSending = false;
    }

    @Override
    public void onContactsSendFailed(ApiError error) {
        presenter.showApiError(error);
        presenter.contactsSending = false;
    }
}
