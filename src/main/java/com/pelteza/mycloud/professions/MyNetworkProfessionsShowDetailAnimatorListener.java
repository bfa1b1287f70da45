/*
 * Animator listener for the switch to the detail view. On start it hides the category title and
 * sets pendingUpdate, which blocks the paging scroll listener. On end it clears the flag, rewinds
 * paging to page 1 and hides the title bar, list and header overlay.
 */
package com.pelteza.mycloud.professions;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsShowDetailAnimatorListener
  implements Animator.AnimatorListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsShowDetailAnimatorListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationCancel(Animator animator) {}
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    this.activity.pendingUpdate = false;
    // Guarded because pagingRequest can still be null here. Resetting it to page 1 makes the next
    // load start from the first page.
    if (this.activity.pagingRequest != null) {
      this.activity.pagingRequest.setCurrentPage(1);
    }
    this.activity.titleBar.setVisibility(View.GONE);
    // Alpha returns to 1 after the title bar is hidden, so it is fully opaque when shown again
    // after the update listener faded it.
    ViewHelper.setAlpha(this.activity.titleBar, 1.0F);
    this.activity.recyclerView.setVisibility(View.GONE);
    this.activity.headerOverlay.setVisibility(View.GONE);
  }
  
  @Override
  public void onAnimationRepeat(Animator animator) {}
  
  @Override
  public void onAnimationStart(Animator animator)
  {
    ViewHelper.setAlpha(this.activity.categoryTitle, 0.0F);
    this.activity.pendingUpdate = true;
  }
}
