package com.pelteza.account.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllProfessionsResponse;

class ProfessionsCategoriesAllProfessionsCallback
  extends BaseCallback<GetAllProfessionsResponse>
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesAllProfessionsCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    activity.professionsLoading = false;
    activity.showLoadError(error);
  }
  
  @Override
  public void onResult(GetAllProfessionsResponse response)
  {
    if (response.hasResults())
    {
      activity.saveAllProfessions(response);
      return;
    }
    activity.finishLoading();
  }
}
