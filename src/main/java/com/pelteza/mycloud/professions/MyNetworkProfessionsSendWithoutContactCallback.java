/*
 * Dialog button callback that sends the activity's selected profession with a null contact name
 * and number, then closes the dialog.
 */
package com.pelteza.mycloud.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class MyNetworkProfessionsSendWithoutContactCallback implements MaterialDialog.SingleButtonCallback {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsSendWithoutContactCallback(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
        type.sendProfession(type.selectedProfession, null, null);
        dialog.dismiss();
    }
}
