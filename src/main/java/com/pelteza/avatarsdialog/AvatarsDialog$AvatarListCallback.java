/*
 * Handles the avatar-list API response for one AvatarsDialog. On success it prepares the images,
 * hides the progress bar, stores the list statically and fills any existing adapter. On failure it
 * shows the error panel.
 */
package com.pelteza.avatarsdialog;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAvatarListResponse;

class AvatarsDialog$AvatarListCallback extends BaseCallback<GetAvatarListResponse> {

    final AvatarsDialog dialog;

    AvatarsDialog$AvatarListCallback(AvatarsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(GetAvatarListResponse response) {
        try {
            // If prepareImages throws, the catch leaves the progress bar showing and nothing is
            // stored.
            response.prepareImages();
            if (dialog.progressBar != null) {
                dialog.progressBar.setVisibility(android.view.View.GONE);
            }
            // Stored even when no adapter exists yet, so AvatarsDialog$AdapterLoadTask can apply
            // it later.
            AvatarsDialog.avatars = response.getAvatars();
            if (dialog.adapter != null) {
                dialog.adapter.setAvatars(response.getAvatars());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ApiError error) {
        try {
            dialog.showError(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
