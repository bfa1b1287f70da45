/*
 * Handles the full professions download. A result goes to ProfessionsStorage with a saved listener
 * that continues the flow. An error clears the presenter's contactsSending flag, then either shows
 * a dialog with retry and close actions or forwards the error to the current activity.
 */
package com.pelteza.presenters;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.uiutils.Dialogs;

class AppGlobalPresenterAllProfessionsCallback extends BaseCallback<GetAllProfessionsResponse> {
   final AppGlobalPresenter presenter;
   final boolean showDialog;

   AppGlobalPresenterAllProfessionsCallback(AppGlobalPresenter presenter, boolean showDialog) {
      this.presenter = presenter;
      this.showDialog = showDialog;
   }

   @Override
   public void onError(ApiError e) {
      // On success the saved listener clears this flag instead, after the save finishes.
      this.presenter.contactsSending = false;
      if(this.showDialog) {
         Dialogs.showErrorDialog(this.presenter.getApp(), e.getCode(), e.getMessage(), new AppGlobalPresenterAllProfessionsRetryClickListener(this), new AppGlobalPresenterAllProfessionsCloseClickListener(this));
      } else {
         // getCurrentActivity can return null; in that case the error is dropped.
         CheckMateActivity activity = this.presenter.getApp().getCurrentActivity();
         if(activity != null) {
            activity.handleApiError(e);
         }
      }
   }

   @Override
   public void onResult(GetAllProfessionsResponse response) {
      ProfessionsStorage.saveAllProfessions(response.professions, new AppGlobalPresenterAllProfessionsSavedListener(this, response));
   }
}
