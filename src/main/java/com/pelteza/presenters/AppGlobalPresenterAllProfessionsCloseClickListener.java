package com.pelteza.presenters;

import android.content.DialogInterface;

/**
 * "Close" of the error dialog of loadAllProfessions: closes the current screen.
 */
class AppGlobalPresenterAllProfessionsCloseClickListener implements DialogInterface.OnClickListener {
   final AppGlobalPresenterAllProfessionsCallback owner;

   AppGlobalPresenterAllProfessionsCloseClickListener(AppGlobalPresenterAllProfessionsCallback owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.getApp().getCurrentActivity().finish();
   }
}
