/*
 * Shows modal alert dialogs built with the MaterialDialog library over whatever activity the app
 * reports as current, plus small click-listener classes to hang on their buttons. showErrorDialog
 * picks a title and message from the error code and passes them to showDialog. showDialog adds
 * fixed localized button labels and calls showDialogWithCustomButtons, where the dialog is
 * actually built on the UI thread. The rate dialog is separate: it takes an activity directly and
 * builds its dialog on the calling thread.
 */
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
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Dialogs {

    /**
     * Passing a null negativeClick still hides the negative button, because
     * showDialogWithCustomButtons applies a label only when that listener exists.
     */
    public static void showDialog(final CheckMateApp app, final String title, final String message, final DialogInterface.OnClickListener positiveClick, final DialogInterface.OnClickListener negativeClick) {
        showDialogWithCustomButtons(app, title, message, TX.getString(2131427484), positiveClick, TX.getString(2131427480), negativeClick);
    }

    /**
     * Both UNKNOWN_SERVER_ERROR and NETWORK_ERROR get the same generic title and message, and
     * errorMessage is not shown for them. Any other code shows errorMessage under a different
     * title. errorCode must not be null, since equals is called on it.
     */
    public static void showErrorDialog(final CheckMateApp app, final String errorCode, final String errorMessage, final DialogInterface.OnClickListener positiveClick, final DialogInterface.OnClickListener negativeClick) {
        if(errorCode.equals("UNKNOWN_SERVER_ERROR")) {
            showDialog(app, TX.getString(2131427531), TX.getString(2131427530), positiveClick, negativeClick);
        } else if(errorCode.equals("NETWORK_ERROR")) {
            showDialog(app, TX.getString(2131427531), TX.getString(2131427530), positiveClick, negativeClick);
        } else {
            showDialog(app, TX.getString(2131427529), errorMessage, positiveClick, negativeClick);
        }
    }

    /**
     * The build runs through runOnUiThread on the current activity, so callers may be on any
     * thread. If the app reports no current activity, nothing is shown and the call returns
     * quietly.
     */
    public static void showDialogWithCustomButtons(final CheckMateApp app, final String title, final String message, final String positiveButtonLabel, final DialogInterface.OnClickListener positiveClick, final String negativeButtonLabel, final DialogInterface.OnClickListener negativeClick) {
        // When the caller is already on the UI thread, runOnUiThread runs the builder at once, so
        // its exceptions are printed here too. From other threads they are raised later, outside
        // this catch.
        try {
            final Activity activity = app.getCurrentActivity();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancelable(false) keeps the dialog up on back press or an outside touch,
                        // so only a button can close it.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                                .theme(Theme.LIGHT)
                                .title(title)
                                .positiveColorRes(2131755073)
                                .negativeColorRes(2131755072)
                                .titleColorRes(2131755074)
                                .contentColorRes(2131755071)
                                .positiveText(positiveButtonLabel)
                                .content(message)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    // Both callbacks forward to the DialogInterface listeners with
                                    // the standard BUTTON_POSITIVE or BUTTON_NEGATIVE code. A null
                                    // listener means the press is left to the library's own
                                    // handling.
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        if(positiveClick != null)
                                            positiveClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        if(negativeClick != null)
                                            negativeClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });

                        // The negative button is only shown when it has a listener
                        if(negativeClick != null)
                            builder.negativeText(negativeButtonLabel);

                        MaterialDialog materialDialog = builder.build();

                        materialDialog.show();
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built and shown on the calling thread with the given activity, so this expects
     * to be called on the UI thread. The positive button runs btnLeftCallback; the negative one
     * only dismisses the dialog.
     */
    public static void showRateDialog(final CheckMateActivity activity, MaterialDialog.SingleButtonCallback btnLeftCallback) {
        new MaterialDialog.Builder(activity)
                .theme(Theme.LIGHT)
                .title(TX.getString(2131427679))
                .content(TX.getString(2131427678))
                .positiveColorRes(2131755073)
                .negativeColorRes(2131755072)
                .titleColorRes(2131755074)
                .contentColorRes(2131755071)
                .negativeText(TX.getString(2131427676))
                .positiveText(TX.getString(2131427677))
                .onPositive(btnLeftCallback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Ignores the click, for callers that need a non-null listener, for example to make
     * showDialogWithCustomButtons show its negative button.
     */
    static final class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * Finishes whichever activity the app reports as current at click time, which need not be the
     * one that opened the dialog. app must be set before the click; if there is no current
     * activity, nothing happens.
     */
    static final class FinishActivityClickListener implements DialogInterface.OnClickListener {
            CheckMateApp app;

            @Override
            public void onClick(DialogInterface dialog, int which) {
            Activity activity = app.getCurrentActivity();
            if(activity != null) {
            activity.finish();
            }
            }
            }

    /**
     * Behaves like NoOpClickListener but is not final, so it can be subclassed.
     */
    static class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * action picks the behavior: "close" finishes the current activity, "open_market" finishes it
     * and then requests a market view of this app, and any other value does nothing. Both action
     * and app must be set before a click.
     */
    static final class CloseOrOpenMarketClickListener implements DialogInterface.OnClickListener {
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
}
