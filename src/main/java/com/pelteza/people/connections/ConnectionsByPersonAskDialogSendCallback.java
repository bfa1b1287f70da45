/*
 * Send button callback for the ask dialog. It clears isLoading, passes the connection id and the
 * typed text to the presenter's replyToRequest, then dismisses the dialog.
 */
package com.pelteza.people.connections;

import android.support.annotation.NonNull;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class ConnectionsByPersonAskDialogSendCallback implements MaterialDialog.SingleButtonCallback {
    final ConnectionsByPersonActivity activity;

    final long connectionId;

    final EditText editText;

    ConnectionsByPersonAskDialogSendCallback(ConnectionsByPersonActivity activity, long connectionId, EditText editText) {
        this.activity = activity;
        this.connectionId = connectionId;
        this.editText = editText;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        this.activity.isLoading = false;
        // Reads the text before dismiss; an empty field sends an empty string.
        this.activity.presenter.replyToRequest(this.connectionId, this.editText.getText().toString());
        // Uses dismiss rather than cancel, so cancel listeners do not run, while a dismiss
        // listener still does.
        dialog.dismiss();
    }
}
