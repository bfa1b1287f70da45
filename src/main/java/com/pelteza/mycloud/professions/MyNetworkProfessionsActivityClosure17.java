package com.pelteza.mycloud.professions;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsActivityClosure17
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure17(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    float value = ((Float)animator.getAnimatedValue()).floatValue();
    ViewHelper.setAlpha(this.activity.listContainer, value);
    this.activity.backButtonContainer.setAlpha(value);
  }
}
