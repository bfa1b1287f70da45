package com.pelteza.uiutils;

import android.content.DialogInterface;

final class DialogsClosure implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
