/*
 * Dialog button handler that finishes whichever activity the app reports as current at click time,
 * whichever button was used.
 */
package com.pelteza.presenters;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final AppGlobalPresenter presenter;

    FinishActivityClickListener(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.getApp().getCurrentActivity().finish();
    }
}
