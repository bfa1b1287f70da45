package com.pelteza.account.professions;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.AccountFinalizeResponse;

class ProfessionsCategoriesAccountFinalizeCallback
  extends BaseCallback<AccountFinalizeResponse>
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesAccountFinalizeCallback(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onError(ApiError error)
  {
    activity.hideProgress();
    activity.handleApiError(error);
  }
  
  @Override
  public void onResult(AccountFinalizeResponse response)
  {
    activity.onAccountFinalized();
  }
}
