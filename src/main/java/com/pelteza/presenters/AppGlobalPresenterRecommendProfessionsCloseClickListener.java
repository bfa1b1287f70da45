package com.pelteza.presenters;

import android.content.DialogInterface;

class AppGlobalPresenterRecommendProfessionsCloseClickListener implements DialogInterface.OnClickListener {
   final AppGlobalPresenterRecommendProfessionsCallback owner;

   AppGlobalPresenterRecommendProfessionsCloseClickListener(AppGlobalPresenterRecommendProfessionsCallback owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.owner.presenter.getApp().getCurrentActivity().finish();
   }
}
