/*
 * Receives the server's reply to an avatar upload. On success it stores the returned image
 * checksum in settings and in app state, prefetches avatars, posts a photo-uploaded event and
 * deletes the local JPEG that was sent. On failure it posts an error event whose type marks it as
 * coming from the avatar upload.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.UserPhotoUploadedEvent;
import com.pelteza.uiutils.FrescoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

class AvatarUploadCallback extends BaseCallback<UpdateProfileResponse> {
    final AvatarUploadTask task;
    final File file;

    AvatarUploadCallback(AvatarUploadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onResult(UpdateProfileResponse result) {
        task.app.getSettings().putString("avatar_crc", result.profileImageCrc32);
        task.app.updateCurrentAvatar(result.profileImageCrc32, false);
        FrescoUtils.prefetchAvatars();
        EventBus.getDefault().post(new UserPhotoUploadedEvent(result));
        // The temporary file is removed only after a successful upload; on error it stays in the
        // cache directory.
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiError error) {
        final ApiErrorEvent apiErrorEvent = new ApiErrorEvent(error.getCode(), error.getMessage());
        apiErrorEvent.type = "avatar_upload";
        EventBus.getDefault().post(apiErrorEvent);
    }
}
