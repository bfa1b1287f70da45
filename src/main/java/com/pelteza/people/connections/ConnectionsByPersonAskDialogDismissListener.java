/*
 * Dismiss listener for the ask dialog, which Android calls however the dialog closes. It hides the
 * keyboard twice, once with the text field's window token and once with the activity decor view's
 * token, then clears isLoading.
 */
package com.pelteza.people.connections;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ConnectionsByPersonAskDialogDismissListener implements DialogInterface.OnDismissListener {
    final ConnectionsByPersonActivity activity;

    final EditText editText;

    ConnectionsByPersonAskDialogDismissListener(ConnectionsByPersonActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.editText.getApplicationWindowToken(), 0);
        // Repeats the hide with the activity window's token, so a keyboard tied to that window is
        // closed as well.
        imm.hideSoftInputFromWindow(this.activity.getWindow().getDecorView().getWindowToken(), 2);
        this.activity.isLoading = false;
    }
}
