package com.pelteza.presenters;

import android.content.DialogInterface;

/**
 * "Retry" of the error dialog of loadAllProfessions: downloads the professions again.
 */
class AppGlobalPresenter$15$2 implements DialogInterface.OnClickListener {
   final AppGlobalPresenter$15 owner;

   AppGlobalPresenter$15$2(AppGlobalPresenter$15 owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.loadAllProfessions(this.owner.showDialog);
   }
}
