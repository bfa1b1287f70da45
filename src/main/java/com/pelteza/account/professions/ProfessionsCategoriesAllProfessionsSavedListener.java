package com.pelteza.account.professions;

import com.pelteza.api.response.GetAllProfessionsResponse;
import com.pelteza.data.ProfessionsStorage;

class ProfessionsCategoriesAllProfessionsSavedListener
  implements ProfessionsStorage.OnProfessionsSavedListener
{
  final ProfessionsCategoriesActivity activity;
  final GetAllProfessionsResponse response;
  
  ProfessionsCategoriesAllProfessionsSavedListener(ProfessionsCategoriesActivity activity, GetAllProfessionsResponse response)
  {
    this.activity = activity;
    this.response = response;
  }
  
  @Override
  public void onProfessionsSaved()
  {
    activity.getApp().getSettings().putInt("professions_revision", response.revision);
    activity.getApp().getSettings().putBoolean("should_load_professions", false);
    int hasFields;
    if ((activity.fields != null) && (activity.fields.size() > 0)) {
      hasFields = 1;
    } else {
      hasFields = 0;
    }
    if (hasFields == 0)
    {
      activity.loadCategories();
      return;
    }
    activity.loadProfessions();
  }
}
