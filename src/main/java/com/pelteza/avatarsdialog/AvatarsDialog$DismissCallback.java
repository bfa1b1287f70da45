/*
 * Dismisses the avatar dialog whenever the builder calls this callback, whatever button action it
 * reports.
 */
package com.pelteza.avatarsdialog;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class AvatarsDialog$DismissCallback implements MaterialDialog.SingleButtonCallback {

    final AvatarsDialog dialog;

    AvatarsDialog$DismissCallback(AvatarsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        // Goes through the outer dialog field, which is assigned once the builder returns, before
        // any click can happen.
        dialog.dialog.dismiss();
    }
}
