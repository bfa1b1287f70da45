package com.pelteza.presenters;

import android.content.DialogInterface;

class AppGlobalPresenter$17$1 implements DialogInterface.OnClickListener {
   final AppGlobalPresenter$17 owner;

   AppGlobalPresenter$17$1(AppGlobalPresenter$17 owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.saveProfessions(this.owner.professions);
   }
}
