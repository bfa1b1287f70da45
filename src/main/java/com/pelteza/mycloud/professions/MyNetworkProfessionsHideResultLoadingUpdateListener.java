/*
 * On each animation frame, applies the animated float as alpha to the list container and the back
 * button container together, so both fade in step.
 */
package com.pelteza.mycloud.professions;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsHideResultLoadingUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsHideResultLoadingUpdateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    // The cast requires a float animator; any other value type throws ClassCastException.
    float value = ((Float)animator.getAnimatedValue()).floatValue();
    ViewHelper.setAlpha(this.activity.listContainer, value);
    this.activity.backButtonContainer.setAlpha(value);
  }
}
