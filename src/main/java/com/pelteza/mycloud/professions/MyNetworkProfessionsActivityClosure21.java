package com.pelteza.mycloud.professions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.pelteza.uiutils.UiUtils;

class MyNetworkProfessionsActivityClosure21
  extends AnimatorListenerAdapter
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure21(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationEnd(Animator animator)
  {
    UiUtils.fadeIn(this.activity.statusLayout, 300);
  }
}
