package com.pelteza.search;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

class SearchScreenViewsHelperClosure9 extends AnimatorListenerAdapter {
   final SearchScreenViewsHelper helper;
   final long endValue;

   SearchScreenViewsHelperClosure9(SearchScreenViewsHelper helper, long endValue) {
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
