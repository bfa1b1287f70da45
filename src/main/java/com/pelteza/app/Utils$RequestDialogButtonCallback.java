/*
 * Passes a dialog's button callbacks on to a text listener: onPositive hands over the EditText contents and
 * then dismisses the dialog, while onNegative runs the superclass handling and then cancels the dialog.
 */
package com.pelteza.app;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

final class Utils$RequestDialogButtonCallback extends MaterialDialog.ButtonCallback {

    final EditText text;

    final Utils$RequestDialogListener listener;

    Utils$RequestDialogButtonCallback(Utils$RequestDialogListener listener, EditText text) {
        this.listener = listener;
        this.text = text;
    }

    // Hands the entered text to the listener
    @Override
    public void onPositive(MaterialDialog dialog) {
        // The text is read when the callback fires and reaches the listener before the dialog is
        // dismissed.
        listener.onTextSubmitted(text.getText().toString());
        dialog.dismiss();
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        dialog.cancel();
    }
}
