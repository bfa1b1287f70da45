/*
 * When the search reveal animation ends, turns off the search view's revealing state and records
 * how many professions are selected.
 */
package com.pelteza.account.professions;

import com.pelteza.controls.reveallayout.SupportAnimator;

class ProfessionsCategoriesSearchOpenAnimatorListener
  implements SupportAnimator.AnimatorListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSearchOpenAnimatorListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationStart() {}
  
  @Override
  public void onAnimationEnd()
  {
    activity.searchView.setRevealing(false);
    // This count is the baseline the close listener compares against to decide whether new
    // selections were made during the search.
    activity.countBeforeSearch = activity.selectedAdapter.getCount();
  }
  
  @Override
  public void onAnimationCancel() {}
  
  @Override
  public void onAnimationRepeat() {}
}
