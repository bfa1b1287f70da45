/*
 * Runs after the field categories are saved. When showLoaded is set, it records fields_loaded in
 * settings and asks the app to recheck whether registration is finished; otherwise it does
 * nothing.
 */
package com.pelteza.presenters;

import com.pelteza.data.ProfessionsStorage;

class AppGlobalPresenterFieldsSavedListener implements ProfessionsStorage.OnCategoriesSavedListener {
   final AppGlobalPresenter presenter;
   final boolean showLoaded;

   AppGlobalPresenterFieldsSavedListener(AppGlobalPresenter presenter, boolean showLoaded) {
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
