/*
 * Handles the reply to deleting the profile image. On success it clears the stored avatar checksum
 * and the app's current avatar, prefetches avatars and posts a photo-deleted event. On failure it
 * posts an untyped API error event.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.DeleteProfileImageResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.PhotoDeletedEvent;
import com.pelteza.uiutils.FrescoUtils;

import de.greenrobot.event.EventBus;

class DeleteProfileImageCallback extends BaseCallback<DeleteProfileImageResponse> {

    final AppGlobalPresenter presenter;

    DeleteProfileImageCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(DeleteProfileImageResponse result) {
        // Null here undoes the "avatar_crc" value written by the upload and set-avatar callbacks.
        presenter.getApp().getSettings().putString("avatar_crc", null);
        presenter.getApp().updateCurrentAvatar(null, false);
        FrescoUtils.prefetchAvatars();
        EventBus.getDefault().post(new PhotoDeletedEvent());
    }

    @Override
    public void onError(ApiError error) {
        EventBus.getDefault().post(new ApiErrorEvent(error.getCode(), error.getMessage()));
    }

}
