package com.pelteza.uiutils;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;

import android.support.annotation.NonNull;

public class Dialogs {

    public static void showDialog(final CheckMateApp app, final String title, final String message, final DialogInterface.OnClickListener positiveClick, final DialogInterface.OnClickListener negativeClick) {
        showDialogWithCustomButtons(app, title, message, TX.getString(2131427484), positiveClick, TX.getString(2131427480), negativeClick);
    }

    public static void showErrorDialog(final CheckMateApp app, final String errorCode, final String errorMessage, final DialogInterface.OnClickListener positiveClick, final DialogInterface.OnClickListener negativeClick) {
        if(errorCode.equals("UNKNOWN_SERVER_ERROR")) {
            showDialog(app, TX.getString(2131427531), TX.getString(2131427530), positiveClick, negativeClick);
        } else if(errorCode.equals("NETWORK_ERROR")) {
            showDialog(app, TX.getString(2131427531), TX.getString(2131427530), positiveClick, negativeClick);
        } else {
            showDialog(app, TX.getString(2131427529), errorMessage, positiveClick, negativeClick);
        }
    }

    public static void showDialogWithCustomButtons(final CheckMateApp app, final String title, final String message, final String positiveButtonLabel, final DialogInterface.OnClickListener positiveClick, final String negativeButtonLabel, final DialogInterface.OnClickListener negativeClick) {
        try {
            final Activity activity = app.getCurrentActivity();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                                .a(Theme.LIGHT)
                                .a(title)
                                .e(2131755073)
                                .f(2131755072)
                                .b(2131755074)
                                .d(2131755071)
                                .c(positiveButtonLabel)
                                .b(message)
                                .a(false)
                                .a(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void b(MaterialDialog dialog) {
                                        if(positiveClick != null)
                                            positiveClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }

                                    @Override
                                    public void c(MaterialDialog dialog) {
                                        if(negativeClick != null)
                                            negativeClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });

                        // The negative button is only shown when it has a listener
                        if(negativeClick != null)
                            builder.e(negativeButtonLabel);

                        MaterialDialog materialDialog = builder.b();

                        materialDialog.show();
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void showRateDialog(final CheckMateActivity activity, MaterialDialog.SingleButtonCallback btnLeftCallback) {
        new MaterialDialog.Builder(activity)
                .a(Theme.LIGHT)
                .a(TX.getString(2131427679))
                .b(TX.getString(2131427678))
                .e(2131755073)
                .f(2131755072)
                .b(2131755074)
                .d(2131755071)
                .e(TX.getString(2131427676))
                .c(TX.getString(2131427677))
                .a(btnLeftCallback)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override public void a(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).c();
    }
}
