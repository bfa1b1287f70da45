/*
 * Unlike the close callback, it clears the tooltip flag and setting with no check and makes no
 * dismiss call of its own.
 */
package com.pelteza.mycloud.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dismisses the profession tooltip for good and continues with the contact dialog.
 */
class MyNetworkProfessionsInfoExcludeCallback implements MaterialDialog.SingleButtonCallback {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsInfoExcludeCallback(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        type.showTooltip = false;
        type.getApp().getSettings().putBoolean("cloud_prof_tooltip", false);
        // Called after both flag writes, so the contact dialog opens with showTooltip already
        // false and the setting stored.
        type.showContactDialog();
    }
}
