package com.pelteza.presenters;

import android.os.AsyncTask;

import com.pelteza.api.response.PeopleUpdatesResponse;
import com.pelteza.events.PeopleUpdatedEvent;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.people.CloudPeopleRepository;

import de.greenrobot.event.EventBus;

class AppGlobalPresenterSavePeopleUpdatesTask extends AsyncTask<Void, Void, Integer> {
   final AppGlobalPresenter presenter;
   final PeopleUpdatesResponse response;

   AppGlobalPresenterSavePeopleUpdatesTask(AppGlobalPresenter presenter, PeopleUpdatesResponse response) {
      this.presenter = presenter;
      this.response = response;
   }

   @Override
   protected Integer doInBackground(Void... params) {
      boolean peopleUpdated = false;
      this.presenter.getApp().getSettings().putString("cloud_crc", this.response.crc32);
      Integer result;
      if(this.response.hasAllCloud()) {
         CloudPeopleRepository.replacePeople(this.response.getAllCloud());
         result = Integer.valueOf(2);
      } else {
         if(this.response.hasAdded()) {
            CloudPeopleRepository.savePeople(this.response.getAdded());
            peopleUpdated = true;
         }

         if(this.response.hasUpdated()) {
            CloudPeopleRepository.savePeopleAndAvatars(this.presenter.getApp(), this.response.getUpdated());
            peopleUpdated = true;
         }

         if(this.response.hasRemoved()) {
            CloudPeopleRepository.deletePeopleByIds(this.response.getRemovedString());
            UserAvatarsRepository.deleteAvatarsByIds(this.response.getRemovedString());
            peopleUpdated = true;
         }

         if(peopleUpdated) {
            result = Integer.valueOf(2);
         } else {
            result = Integer.valueOf(1);
         }
      }

      return result;
   }

   @Override
   protected void onPostExecute(Integer i) {
      EventBus.getDefault().post(new PeopleUpdatedEvent(i.intValue() == 2, this.response.totalFriends));
      this.presenter.cloudRequested = false;
   }
}
