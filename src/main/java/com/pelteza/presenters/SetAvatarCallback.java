/*
 * Handles the reply to setting an avatar from an image URI. On success it stores the returned
 * checksum under "avatar_crc", updates the app's current avatar with the flag set to true,
 * prefetches avatars and posts an event carrying the chosen URI. On failure it posts an error
 * event typed as an avatar set.
 */
package com.pelteza.presenters;

import android.net.Uri;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SetAvatarResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.UserAvatarSetEvent;
import com.pelteza.uiutils.FrescoUtils;

import de.greenrobot.event.EventBus;

class SetAvatarCallback extends BaseCallback<SetAvatarResponse> {
    final AppGlobalPresenter presenter;
    final Uri avatarUri;

    SetAvatarCallback(AppGlobalPresenter presenter, Uri avatarUri) {
        this.presenter = presenter;
        this.avatarUri = avatarUri;
    }

    @Override
    public void onResult(SetAvatarResponse result) {
        presenter.getApp().getSettings().putString("avatar_crc", result.getProfileImageCrc32());
        presenter.getApp().updateCurrentAvatar(result.getProfileImageCrc32(), true);
        FrescoUtils.prefetchAvatars();
        EventBus.getDefault().post(new UserAvatarSetEvent(avatarUri));
    }

    @Override
    public void onError(ApiError error) {
        final ApiErrorEvent event = new ApiErrorEvent(error.getCode(), error.getMessage());
        event.type = "avatar_set";
        EventBus.getDefault().post(event);
    }
}
