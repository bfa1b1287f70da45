package com.pelteza.uiutils;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelteza.app.CheckMateApp;

final class DialogsClosure2 implements DialogInterface.OnClickListener {
        CheckMateApp app;

        @Override
        public void onClick(DialogInterface dialog, int which) {
        Activity activity = app.getCurrentActivity();
        if(activity != null) {
        activity.finish();
        }
        }
        }
