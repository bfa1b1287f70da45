/*
 * Runs after the most popular data is saved: it clears dashboardRequested and notifies the search
 * view if present, catching and printing any exception the view throws.
 */
package com.pelteza.presenters;

import com.pelteza.data.MostPopularStorage;

class AppGlobalPresenterMostPopularSavedListener implements MostPopularStorage.OnSaveListener {
   final AppGlobalPresenterMostPopularCallback owner;

   AppGlobalPresenterMostPopularSavedListener(AppGlobalPresenterMostPopularCallback owner) {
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
