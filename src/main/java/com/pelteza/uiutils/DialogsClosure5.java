package com.pelteza.uiutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelteza.app.CheckMateApp;

final class DialogsClosure5 implements DialogInterface.OnClickListener {
        String action;
        CheckMateApp app;

        @Override
        public void onClick(DialogInterface dialog, int which) {
        Activity activity = app.getCurrentActivity();
        if(action.equals("close")) {
        activity.finish();
        } else if(action.equals("open_market")) {
        activity.finish();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id="+app.getPackageName()));
        try {
        activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
        // no app can handle the market link
        }
        }
        }
        }
