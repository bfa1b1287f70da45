/*
 * Once the animation it listens to ends, calls UiUtils.fadeIn on the activity's status layout with
 * argument 300, so the status reveal follows that animation.
 */
package com.pelteza.mycloud.professions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelteza.uiutils.UiUtils;

class MyNetworkProfessionsEmptyStatusFadeInListener
  extends AnimatorListenerAdapter
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsEmptyStatusFadeInListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    UiUtils.fadeIn(this.activity.statusLayout, 300);
  }
}
