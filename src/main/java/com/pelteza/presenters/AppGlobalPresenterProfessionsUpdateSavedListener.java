/*
 * Finishes a professions update once storage reports the save: it stores the new revision, posts a
 * ProfessionsUpdatedEvent for subscribers and clears the presenter's professionsRequested flag,
 * reaching the presenter through the owning callback.
 */
package com.pelteza.presenters;

import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.events.ProfessionsUpdatedEvent;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterProfessionsUpdateSavedListener implements ProfessionsStorage.OnProfessionsSavedListener {
   final AppGlobalPresenterProfessionsUpdateCallback owner;
   final int revision;

   AppGlobalPresenterProfessionsUpdateSavedListener(AppGlobalPresenterProfessionsUpdateCallback owner, int revision) {
      this.owner = owner;
      this.revision = revision;
   }

   @Override
   public void onProfessionsSaved() {
      CheckMateApp.getInstance().getSettings().putInt("professions_revision", this.revision);
      EventBus.getDefault().post(new ProfessionsUpdatedEvent());
      this.owner.presenter.professionsRequested = false;
   }
}
