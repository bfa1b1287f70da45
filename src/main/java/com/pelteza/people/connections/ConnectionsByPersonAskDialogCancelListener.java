/*
 * Cancel listener for the ask dialog. It hides the soft keyboard opened for the dialog's text
 * field and clears the activity's isLoading flag.
 */
package com.pelteza.people.connections;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ConnectionsByPersonAskDialogCancelListener implements DialogInterface.OnCancelListener {
    final ConnectionsByPersonActivity activity;

    final EditText editText;

    ConnectionsByPersonAskDialogCancelListener(ConnectionsByPersonActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // "input_method" is the system service name for InputMethodManager. The field's window
        // token identifies which keyboard to hide.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.editText.getApplicationWindowToken(), 0);
        // isLoading is cleared even though no reply was sent.
        this.activity.isLoading = false;
    }
}
