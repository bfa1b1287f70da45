/*
 * Dialog button callback that opens the contact picker for the professions activity and then
 * dismisses the dialog.
 */
package com.pelteza.mycloud.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.uiutils.AttachContactUtils;

class MyNetworkProfessionsPickContactCallback implements MaterialDialog.SingleButtonCallback {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsPickContactCallback(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
        // The picker is started before the dismiss, while the dialog is still showing.
        AttachContactUtils.startContactPicker(type);
        dialog.dismiss();
    }
}
