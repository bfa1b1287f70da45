/*
 * Reports the chosen avatar's id and image URI to the adapter's listener when its grid cell is
 * clicked, and does nothing when no listener is set.
 */
package com.pelteza.avatarsdialog;

import android.view.View;

import com.pelteza.models.Avatar;

class FillProfileDialogAdapter$AvatarClickListener implements View.OnClickListener {

    final FillProfileDialogAdapter adapter;

    final Avatar avatar;

    FillProfileDialogAdapter$AvatarClickListener(FillProfileDialogAdapter adapter, Avatar avatar) {
        this.adapter = adapter;
        this.avatar = avatar;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onAvatarSelected(avatar.getId(), avatar.getImageUri());
        }
    }
}
