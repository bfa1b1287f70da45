/*
 * On every animation frame, moves the toolbar menu view's pivot to its centre, so scaling or
 * rotation in that animation happens about its middle.
 */
package com.pelteza.mycloud.professions;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsMenuPivotUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsMenuPivotUpdateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationUpdate(ValueAnimator animator)
  {
    // Integer halves taken from the current size: width 45 gives pivot 22.
    ViewHelper.setPivotX(this.activity.toolbarMenuView, this.activity.toolbarMenuView.getWidth() / 2);
    ViewHelper.setPivotY(this.activity.toolbarMenuView, this.activity.toolbarMenuView.getHeight() / 2);
  }
}
