package com.pelteza.presenters;

import android.content.DialogInterface;

/**
 * "Close" of the error dialog of loadAllProfessions: closes the current screen.
 */
class AppGlobalPresenter$15$3 implements DialogInterface.OnClickListener {
   final AppGlobalPresenter$15 owner;

   AppGlobalPresenter$15$3(AppGlobalPresenter$15 owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.getApp().getCurrentActivity().finish();
   }
}
