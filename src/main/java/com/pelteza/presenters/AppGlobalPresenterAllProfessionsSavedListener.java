package com.pelteza.presenters;

import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.data.ProfessionsStorage;

/**
 * Runs when the professions of a full download (loadAllProfessions) are stored: keeps their
 * revision, then either parses the phone book for them or marks the professions loaded.
 */
class AppGlobalPresenterAllProfessionsSavedListener implements ProfessionsStorage.OnProfessionsSavedListener {
   final AppGlobalPresenterAllProfessionsCallback owner;
   final GetAllProfessionsResponse response;

   AppGlobalPresenterAllProfessionsSavedListener(AppGlobalPresenterAllProfessionsCallback owner, GetAllProfessionsResponse response) {
      this.owner = owner;
      this.response = response;
   }

   @Override
   public void onProfessionsSaved() {
      AppGlobalPresenter presenter = this.owner.presenter;
      presenter.getSettings().putInt("professions_revision", this.response.revision);
      if (presenter.getSettings().isContactsParsingEnabled()) {
         presenter.parseContactsProfessions(this.response.professions);
      } else {
         presenter.getSettings().putBoolean("professions_loaded", true);
         presenter.getApp().checkRegistrationFinished();
         if (this.owner.showDialog) {
            presenter.loadSettings(true);
         }
      }

      presenter.contactsSending = false;
   }
}
