/*
 * Receives the string a user submitted from a text-entry dialog.
 */
package com.pelteza.app;

public interface Utils$RequestDialogListener {
    void onTextSubmitted(String text);
}
