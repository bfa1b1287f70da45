/*
 * Per-frame update while a search result opens. The detail list fades in with the animated value,
 * and the back button container fades out.
 */
package com.pelteza.mycloud.professions;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsShowResultUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsShowResultUpdateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    float value = ((Float)animator.getAnimatedValue()).floatValue();
    ViewHelper.setAlpha(this.activity.detailRecyclerView, value);
    // The content background is a mix of accentColor and -1 weighted by 1 - value.
    this.activity.contentLayout.setBackgroundColor(ScrollUtils.mixColors(this.activity.accentColor, -1, 1.0F - value));
    this.activity.backButtonContainer.setAlpha(1.0F - value);
  }
}
