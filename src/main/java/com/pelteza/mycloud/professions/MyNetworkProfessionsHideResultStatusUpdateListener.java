/*
 * Per animation frame, sets the status layout and back button alpha to the animated value and
 * blends the content background from accent color toward white by that value.
 */
package com.pelteza.mycloud.professions;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsHideResultStatusUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsHideResultStatusUpdateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    float value = ((Float)animator.getAnimatedValue()).floatValue();
    ViewHelper.setAlpha(this.activity.statusLayout, value);
    // With -1 as opaque white, value 0.25 gives a background that is three quarters accent color
    // and one quarter white.
    this.activity.contentLayout.setBackgroundColor(ScrollUtils.mixColors(this.activity.accentColor, -1, value));
    this.activity.backButtonContainer.setAlpha(value);
  }
}
