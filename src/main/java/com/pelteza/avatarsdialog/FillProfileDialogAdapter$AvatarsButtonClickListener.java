/*
 * Receives the three picker outcomes: an avatar with its id and URI, an app to launch, or photo
 * deletion.
 */
package com.pelteza.avatarsdialog;

import android.net.Uri;

public interface FillProfileDialogAdapter$AvatarsButtonClickListener {
    void onAvatarSelected(long id, Uri imageUri);

    void onActivitySelected(String packageName, boolean fromCamera);

    void onDeleteSelected();
}
