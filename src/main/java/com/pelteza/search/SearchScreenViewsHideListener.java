package com.pelteza.search;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SearchScreenViewsHideListener extends AnimatorListenerAdapter {
   final SearchScreenViewsHelper helper;
   final long endValue;

   SearchScreenViewsHideListener(SearchScreenViewsHelper helper, long endValue) {
      this.helper = helper;
      this.endValue = endValue;
   }

   // Animation end: store the final value and hide the search view
   @Override
   public void onAnimationEnd(Animator animator) {
      this.helper.animated = false;
      this.helper.searchView.setVisibility(View.GONE);
   }

   // Animation start: show the overlay
   @Override
   public void onAnimationStart(Animator animator) {
      super.onAnimationStart(animator);
      this.helper.overlayView.setVisibility(View.VISIBLE);
   }
}
