/*
 * When a contacts update succeeds, stores the checksum of the contacts that were sent and calls
 * refreshGlobalState with false. Failures are ignored, so the stored checksum keeps its previous
 * value.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateContactsResponse;

class ContactsCrcCallback extends BaseCallback<UpdateContactsResponse> {
    final AppGlobalPresenter presenter;
    final String contactsCrc;

    ContactsCrcCallback(AppGlobalPresenter presenter, String contactsCrc) {
        this.presenter = presenter;
        this.contactsCrc = contactsCrc;
    }

    @Override
    public void onResult(UpdateContactsResponse result) {
        presenter.getApp().getSettings().putString("currentContactsCRC32", contactsCrc);
        presenter.getApp().refreshGlobalState(false);
    }

    @Override
    public void onError(ApiError error) {
    }
}
