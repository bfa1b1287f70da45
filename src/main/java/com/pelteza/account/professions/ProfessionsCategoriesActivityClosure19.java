package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure19
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure19(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.errorView.setVisibility(View.GONE);
    activity.retryRequest();
  }
}
