package com.pelteza.mycloud.professions;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.uiutils.AttachContactUtils;

class MyNetworkProfessionsActivityClosure34 implements MaterialDialog.SingleButtonCallback {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsActivityClosure34(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
        AttachContactUtils.startContactPicker(type);
        dialog.dismiss();
    }
}
