/*
 * Handles the profile request. On success outside demo mode, it stores the name, avatar checksum
 * and creation time in settings and saves the profile stats. It then replaces the stored selected
 * professions with the response's, filled from the local professions table, replaces inactive
 * professions and posts a ProfileLoadedEvent. Whatever the outcome, the profile is marked loaded,
 * refreshUi decides whether registration completion is rechecked, and silent only suppresses the
 * error event.
 */
package com.pelteza.presenters;

import android.support.v4.util.LongSparseArray;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateProfileResponse;
import com.pelteza.data.InactiveProfessionsRepository;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ProfileLoadedEvent;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.HomeStats;
import com.pelteza.models.SelectedProfession;

import de.greenrobot.event.EventBus;

import java.util.List;

class AppGlobalPresenterLoadProfileCallback extends BaseCallback<UpdateProfileResponse> {
   final AppGlobalPresenter presenter;
   final boolean refreshUi;
   final boolean silent;

   AppGlobalPresenterLoadProfileCallback(AppGlobalPresenter presenter, boolean refreshUi, boolean silent) {
      this.presenter = presenter;
      this.refreshUi = refreshUi;
      this.silent = silent;
   }

   @Override
   public void onError(ApiError e) {
      if(!this.silent) {
         EventBus.getDefault().post(new ApiErrorEvent(e, "account_settings"));
      }

      this.presenter.getApp().getSettings().markProfileLoaded();
      if(this.refreshUi) {
         this.presenter.getApp().checkRegistrationFinished();
      }

   }

   @Override
   public void onResult(UpdateProfileResponse response) {
      // In demo mode nothing from the response is stored, but the profile is still marked loaded
      // below.
      if(!this.presenter.isDemo()) {
         this.presenter.getApp().getSettings().putString("user_name", response.fullname);
         this.presenter.getApp().getSettings().putString("avatar_crc", response.profileImageCrc32);
         this.presenter.getApp().getSettings().putLong("account_created", response.createdOn);
         HomeStats.saveProfile(this.presenter.getApp(), response);
         List<Long> professionIds = response.getProfessionsIds();
         // The selection is replaced only when the local table knows at least one of the ids; with
         // no match the stored selection stays, because removeAll sits inside this branch.
         if(professionIds.size() > 0) {
            LongSparseArray<AllProfessionsItem> profMap = AllProfessionsItem.findByIds(this.presenter.getDatabase(), professionIds);
            if(profMap != null && profMap.size() > 0) {
               for(SelectedProfession p : response.professions) {
                  AllProfessionsItem full = profMap.get(p.id);
                  // Professions missing from the local table are saved without setData.
                  if(full != null) {
                     p.setData(full);
                  }
               }

               SelectedProfession.removeAll(this.presenter.getDatabase());
               SelectedProfession.save(this.presenter.getDatabase(), response.professions);
               this.presenter.getApp().updateContactIds(response.getProfessionsIds());
            }
         }

         // Inactive professions are replaced even when the response lists no professions.
         InactiveProfessionsRepository.clear(this.presenter.getDatabase());
         InactiveProfessionsRepository.saveAll(this.presenter.getDatabase(), response.inactiveProfessions);
         EventBus.getDefault().post(new ProfileLoadedEvent(response));
         this.presenter.getApp().getSettings().setLocationCountry(response.locCountryCode);
      }

      this.presenter.getApp().getSettings().markProfileLoaded();
      if(this.refreshUi) {
         this.presenter.getApp().checkRegistrationFinished();
      }

   }
}
