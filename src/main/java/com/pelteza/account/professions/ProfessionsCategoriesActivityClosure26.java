package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure26
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure26(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
