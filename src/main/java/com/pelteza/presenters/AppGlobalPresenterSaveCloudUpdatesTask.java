package com.pelteza.presenters;

import android.os.AsyncTask;

import com.pelteza.api.response.CloudUpdatesResponse;
import com.pelteza.data.MyNetworkStorage;
import com.pelteza.events.CloudUpdatedEvent;
import com.pelteza.models.HomeStats;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterSaveCloudUpdatesTask extends AsyncTask<Void, Void, CloudUpdatedEvent> {
   final AppGlobalPresenter presenter;
   final CloudUpdatesResponse response;

   AppGlobalPresenterSaveCloudUpdatesTask(AppGlobalPresenter presenter, CloudUpdatesResponse response) {
      this.presenter = presenter;
      this.response = response;
   }

   @Override
   protected CloudUpdatedEvent doInBackground(Void... params) {
      boolean hasUpdate = true;
      if(this.presenter.isDemo()) {
         HomeStats.setTotalRecommendations(this.presenter.getApp(), this.response.totalRecommendations);
         HomeStats.setTotalProfessions(this.presenter.getApp(), this.response.totalProfessions);
      }

      CloudUpdatedEvent event;
      if(this.response.hasAllItems()) {
         MyNetworkStorage.replaceProfessions(this.response.items);
         this.presenter.getApp().getSettings().putString("network_categories_crc", this.response.crc32);
         this.presenter.categoriesRequested = false;
         this.presenter.getApp().getSettings().putInt("specialists_count", this.response.totalRecommendations);
         this.presenter.getApp().getSettings().putInt("total_professions", this.response.totalProfessions);
         this.presenter.getApp().getSettings().putInt("total_friends", this.response.totalFriends);
         event = new CloudUpdatedEvent(MyNetworkStorage.updateCategoryCounts(), this.response.totalProfessions, this.response.totalRecommendations, true);
      } else {
         if(!this.response.hasAdded() && !this.response.hasUpdated() && !this.response.hasRemoved()) {
            hasUpdate = false;
         } else {
            if(this.response.hasAdded()) {
               MyNetworkStorage.saveProfessions(this.response.add);
            }

            if(this.response.hasUpdated()) {
               MyNetworkStorage.saveProfessions(this.response.update);
            }

            if(this.response.hasRemoved()) {
               MyNetworkStorage.deleteProfessionsByIds(this.response.getRemovedString());
            }
         }

         this.presenter.getApp().getSettings().putString("network_categories_crc", this.response.crc32);
         this.presenter.getApp().getSettings().putInt("specialists_count", this.response.totalRecommendations);
         this.presenter.getApp().getSettings().putInt("total_professions", this.response.totalProfessions);
         this.presenter.getApp().getSettings().putInt("total_friends", this.response.totalFriends);
         event = new CloudUpdatedEvent(MyNetworkStorage.updateCategoryCounts(), this.response.totalProfessions, this.response.totalRecommendations, hasUpdate);
      }

      return event;
   }

   @Override
   protected void onPostExecute(CloudUpdatedEvent event) {
      this.presenter.categoriesRequested = false;
      EventBus.getDefault().post(event);
   }
}
