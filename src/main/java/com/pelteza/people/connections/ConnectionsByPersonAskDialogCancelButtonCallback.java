/*
 * Cancel button callback for the ask dialog. It hides the keyboard for the text field, clears the
 * activity's isLoading flag and cancels the dialog.
 */
package com.pelteza.people.connections;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ConnectionsByPersonAskDialogCancelButtonCallback implements MaterialDialog.SingleButtonCallback {
    final ConnectionsByPersonActivity activity;

    final EditText editText;

    ConnectionsByPersonAskDialogCancelButtonCallback(ConnectionsByPersonActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        this.activity.hideKeyboard(this.editText);
        this.activity.isLoading = false;
        // Uses cancel rather than dismiss, so any registered cancel listener runs, followed by the
        // dismiss listener.
        dialog.cancel();
    }
}
