package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure18
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure18(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.errorView.setVisibility(View.GONE);
    activity.reloadData();
  }
}
