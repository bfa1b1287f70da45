/*
 * Passes a dialog's button callbacks on to a text listener: b hands over the EditText contents and
 * then dismisses the dialog, while c runs the superclass handling and then cancels the dialog.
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
    public void b(MaterialDialog dialog) {
        // The text is read when the callback fires and reaches the listener before the dialog is
        // dismissed.
        listener.onTextSubmitted(text.getText().toString());
        dialog.dismiss();
    }

    @Override
    public void c(MaterialDialog dialog) {
        super.c(dialog);
        dialog.cancel();
    }
}
