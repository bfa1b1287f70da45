/*
 * Acts when the hide-result animation ends, returning the detail area to its search state. Status,
 * list and back button are hidden, and the detail list gets the search adapter back with the given
 * entry animation. Reviews paging and reviews are dropped, faded alphas are restored, and the
 * saved scroll position is reapplied.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

import android.view.animation.Animation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsHideResultAnimatorListener
  implements Animator.AnimatorListener
{
  final MyNetworkProfessionsActivity activity;
  final Animation animation;
  
  MyNetworkProfessionsHideResultAnimatorListener(MyNetworkProfessionsActivity activity, Animation animation)
  {
    this.activity = activity;
    this.animation = animation;
  }
  
  @Override
  public void onAnimationCancel(Animator animator) {}
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    this.activity.statusLayout.setVisibility(View.GONE);
    this.activity.listContainer.setVisibility(View.GONE);
    this.activity.contentLayout.setBackgroundColor(this.activity.accentColor);
    this.activity.backButtonContainer.setVisibility(View.GONE);
    // Null check because a results paging request may not exist yet.
    if (this.activity.resultsPagingRequest != null) {
      this.activity.resultsPagingRequest.setCurrentPage(0);
    }
    this.activity.detailRecyclerView.setAdapter(this.activity.searchAdapter);
    this.activity.detailRecyclerView.startAnimation(this.animation);
    // Detaches the reviews paging scroll listener so it no longer fires while the search adapter
    // is shown.
    this.activity.detailRecyclerView.removeOnScrollListener(this.activity.scrollListener);
    if (this.activity.reviewsAdapter != null) {
      this.activity.reviewsAdapter.clearReviews();
    }
    // The fade listeners leave these views partly transparent; resetting to 1 keeps them visible
    // the next time they are shown.
    this.activity.backButtonContainer.setAlpha(1.0F);
    ViewHelper.setAlpha(this.activity.statusLayout, 1.0F);
    ViewHelper.setAlpha(this.activity.detailRecyclerView, 1.0F);
    ViewHelper.setAlpha(this.activity.listContainer, 1.0F);
    this.activity.preCachingLayoutManager.scrollToPositionWithOffset(this.activity.savedItemPosition, this.activity.savedItemTop);
  }
  
  @Override
  public void onAnimationRepeat(Animator animator) {}
  
  @Override
  public void onAnimationStart(Animator animator) {}
}
