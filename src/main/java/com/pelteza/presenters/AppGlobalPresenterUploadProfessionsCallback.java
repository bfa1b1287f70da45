package com.pelteza.presenters;

import android.support.v4.util.LongSparseArray;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.data.InactiveProfessionsRepository;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ProfileProfessionsUpdatedEvent;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.SelectedProfession;

import de.greenrobot.event.EventBus;

import java.util.List;

class AppGlobalPresenterUploadProfessionsCallback extends BaseCallback<ProfessionsUpdateResponse> {
   final AppGlobalPresenter presenter;

   AppGlobalPresenterUploadProfessionsCallback(AppGlobalPresenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onError(ApiError e) {
      this.presenter.uploadingProfessions = false;
      EventBus.getDefault().post(new ApiErrorEvent(e));
   }

   @Override
   public void onResult(ProfessionsUpdateResponse response) {
      this.presenter.getApp().updateContactIds(response.getIds());
      SelectedProfession.removeAll(this.presenter.getDatabase());
      List<Long> ids = response.getIds();
      LongSparseArray<AllProfessionsItem> profMap = AllProfessionsItem.findByIds(this.presenter.getDatabase(), ids);
      List<SelectedProfession> selectedProfessions = response.professions;

      for(SelectedProfession p : selectedProfessions) {
         AllProfessionsItem full = profMap.get(p.id);
         if(full != null) {
            p.setData(full);
         }
      }

      SelectedProfession.save(this.presenter.getDatabase(), selectedProfessions);
      InactiveProfessionsRepository.clear(this.presenter.getDatabase());
      InactiveProfessionsRepository.saveAll(this.presenter.getDatabase(), response.inactiveProfessions);
      EventBus.getDefault().post(new ProfileProfessionsUpdatedEvent());
      this.presenter.uploadingProfessions = false;
   }
}
