package com.pelteza.account.professions;

import com.pelteza.controls.reveallayout.SupportAnimator;

class ProfessionsCategoriesActivityClosure31
  implements SupportAnimator.AnimatorListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure31(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationStart() {}
  
  @Override
  public void onAnimationEnd()
  {
    activity.searchView.setRevealing(false);
    activity.countBeforeSearch = activity.selectedAdapter.getCount();
  }
  
  @Override
  public void onAnimationCancel() {}
  
  @Override
  public void onAnimationRepeat() {}
}
