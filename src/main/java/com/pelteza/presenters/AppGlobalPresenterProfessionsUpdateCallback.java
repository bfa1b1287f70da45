/*
 * Handles an incremental professions update. On error or an empty result, the presenter's
 * professionsRequested flag is cleared and a ProfessionsUpdatedEvent is posted at once. A result
 * with professions is saved first, and the saved listener does both after storing the new
 * revision.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.events.ProfessionsUpdatedEvent;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterProfessionsUpdateCallback extends BaseCallback<GetAllProfessionsResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterProfessionsUpdateCallback(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.professionsRequested = false;
      EventBus.getDefault().post(new ProfessionsUpdatedEvent());
   }

   @Override
   public void onResult(GetAllProfessionsResponse response) {
      // An empty response leaves the stored professions revision unchanged.
      if(!response.hasResults()) {
         EventBus.getDefault().post(new ProfessionsUpdatedEvent());
         this.presenter.professionsRequested = false;
      } else {
         int revision = response.revision;
         ProfessionsStorage.saveAllProfessions(response.professions, new AppGlobalPresenterProfessionsUpdateSavedListener(this, revision));
      }

   }
}
