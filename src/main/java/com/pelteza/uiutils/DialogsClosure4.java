package com.pelteza.uiutils;

import android.content.DialogInterface;

class DialogsClosure4 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
