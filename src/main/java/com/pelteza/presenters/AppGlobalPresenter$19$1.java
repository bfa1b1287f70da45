package com.pelteza.presenters;

import com.pelteza.app.CheckMateApp;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.events.ProfessionsUpdatedEvent;

import de.greenrobot.event.EventBus;

class AppGlobalPresenter$19$1 implements ProfessionsStorage.OnProfessionsSavedListener {
   final AppGlobalPresenter$19 owner;
   final int revision;

   AppGlobalPresenter$19$1(AppGlobalPresenter$19 owner, int revision) {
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
