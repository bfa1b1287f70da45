package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.submitClicked = true;
    activity.submit();
  }
}
