package com.pelteza.presenters;

import com.pelteza.data.ProfessionsStorage;

class AppGlobalPresenter$22 implements ProfessionsStorage.OnCategoriesSavedListener {
   final AppGlobalPresenter presenter;
   final boolean showLoaded;

   AppGlobalPresenter$22(AppGlobalPresenter presenter, boolean showLoaded) {
      this.presenter = presenter;
      this.showLoaded = showLoaded;
   }

   @Override
   public void onCategoriesSaved() {
      if(this.showLoaded) {
         this.presenter.getApp().getSettings().putBoolean("fields_loaded", true);
         this.presenter.getApp().checkRegistrationFinished();
      }

   }
}
