package com.pelteza.search;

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
   public void b(Animator animator) {
      this.helper.activity.getSearchState().setEndValue(this.endValue);
      this.helper.activity.getSearchState().setFinished(true);
      this.helper.animated = false;
      this.helper.searchView.setVisibility(8);
   }

   // Animation start: show the overlay
   @Override
   public void a(Animator animator) {
      super.a(animator);
      this.helper.overlayView.setVisibility(0);
   }
}
