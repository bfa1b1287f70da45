package com.pelteza.account.professions;

class ProfessionsCategoriesActivityClosure21
  implements Runnable
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure21(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.refreshLayout();
  }
}
