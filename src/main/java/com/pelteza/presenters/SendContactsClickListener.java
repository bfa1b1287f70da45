/*
 * Dialog button handler that starts a contacts upload through the presenter, whichever button was
 * pressed.
 */
package com.pelteza.presenters;

import android.content.DialogInterface;

class SendContactsClickListener implements DialogInterface.OnClickListener {
    final AppGlobalPresenter presenter;

    SendContactsClickListener(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        presenter.sendContacts();
    }
}
