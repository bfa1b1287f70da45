package com.pelteza.presenters;

import com.pelteza.data.MostPopularStorage;

class AppGlobalPresenter$2$1 implements MostPopularStorage.OnSaveListener {
   final AppGlobalPresenter$2 owner;

   AppGlobalPresenter$2$1(AppGlobalPresenter$2 owner) {
      this.owner = owner;
   }

   @Override
   public void onSaved() {
      this.owner.presenter.dashboardRequested = false;
      if(this.owner.presenter.searchView != null) {
         try {
            this.owner.presenter.searchView.onMostPopularSaved();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
