/*
 * Handles the retry button of the professions error dialog, restarting loadAllProfessions with the
 * same showDialog flag, so a further failure shows the dialog again.
 */
package com.pelteza.presenters;

import android.content.DialogInterface;

/**
 * "Retry" of the error dialog of loadAllProfessions: downloads the professions again.
 */
class AppGlobalPresenterAllProfessionsRetryClickListener implements DialogInterface.OnClickListener {
   final AppGlobalPresenterAllProfessionsCallback owner;

   AppGlobalPresenterAllProfessionsRetryClickListener(AppGlobalPresenterAllProfessionsCallback owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.loadAllProfessions(this.owner.showDialog);
   }
}
