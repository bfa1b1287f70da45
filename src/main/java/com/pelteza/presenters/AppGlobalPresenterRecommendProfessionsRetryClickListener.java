package com.pelteza.presenters;

import android.content.DialogInterface;

class AppGlobalPresenterRecommendProfessionsRetryClickListener implements DialogInterface.OnClickListener {
   final AppGlobalPresenterRecommendProfessionsCallback owner;

   AppGlobalPresenterRecommendProfessionsRetryClickListener(AppGlobalPresenterRecommendProfessionsCallback owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.saveProfessions(this.owner.professions);
   }
}
