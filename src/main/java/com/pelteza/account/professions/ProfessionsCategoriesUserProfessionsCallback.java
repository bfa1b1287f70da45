/*
 * Handles the user's professions from the API. With none, it shows the categories at once and ends
 * loading; otherwise it saves them first and leaves the rest to
 * ProfessionsCategoriesUserProfessionsSavedListener.
 */
package com.pelteza.account.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetProfessionsResponse;
import com.pelteza.data.ProfessionsStorage;
import com.pelteza.data.ResourcesStorage;

class ProfessionsCategoriesUserProfessionsCallback
  extends BaseCallback<GetProfessionsResponse>
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesUserProfessionsCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    // Failures go to showProfessionsError, not to the showLoadError used for fields.
    activity.showProfessionsError(error);
  }
  
  @Override
  public void onResult(GetProfessionsResponse response)
  {
    if (!response.hasResults())
    {
      // Relies on activity.fields having been set by the fields callback; false is passed where
      // the saved path passes true.
      activity.showCategories(activity.fields, ResourcesStorage.getCategoryImages(), false);
      activity.finishLoading();
      return;
    }
    ProfessionsStorage.saveProfessions(response.professions, new ProfessionsCategoriesUserProfessionsSavedListener(this));
  }
}
