/*
 * Finishes closing the search when its reveal animation ends. It resets the search view and hides
 * the reveal container and the dim view, and it may highlight new selections.
 */
package com.pelteza.account.professions;

import android.view.View;
import com.pelteza.controls.reveallayout.SupportAnimator;

class ProfessionsCategoriesSearchCloseAnimatorListener
  implements SupportAnimator.AnimatorListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSearchCloseAnimatorListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationStart() {}
  
  @Override
  public void onAnimationEnd()
  {
    // Nothing happens while revealAnimator is still running; a null animator counts as stopped.
    if ((activity.revealAnimator == null) || (!activity.revealAnimator.isRunning()))
    {
      activity.searchView.reset();
      activity.revealContainer.setVisibility(View.GONE);
      activity.searchDimView.setVisibility(View.GONE);
      // Highlights only when there are selections, the panel is collapsed and the count grew
      // during the search; for example, countBeforeSearch 2 with 3 now highlights, while 2 with 2
      // does not.
      if ((activity.hasSelections(activity.selectedAdapter)) && (!activity.panelExpanded) && (activity.selectedAdapter.getCount() > activity.countBeforeSearch)) {
        activity.highlightSelectedProfessions();
      }
    }
  }
  
  @Override
  public void onAnimationCancel() {}
  
  @Override
  public void onAnimationRepeat() {}
}
