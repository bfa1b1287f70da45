/*
 * Per-frame update for the detail transition, driven by a float animated value. As the content
 * layout fades in with the value, the header overlay fades out, and so does the title bar when
 * showTitleOnRestore is set.
 */
package com.pelteza.mycloud.professions;

import android.annotation.SuppressLint;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsShowDetailUpdateListener
  implements ValueAnimator.AnimatorUpdateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsShowDetailUpdateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  @SuppressLint({"NewApi"})
  public void onAnimationUpdate(ValueAnimator animator)
  {
    float value = ((Float)animator.getAnimatedValue()).floatValue();
    // Header colours change only after value passes collapseProgress. A header already collapsed
    // to 0.6 keeps its colour until the animation reaches 0.6.
    if (value > this.activity.collapseProgress)
    {
      if (this.activity.isTranslucent) {
        // The status bar colour is set only for a translucent window, as dimmedColor with the
        // animated value as its alpha.
        this.activity.getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(value, this.activity.dimmedColor));
      }
      // The header colour is a mix of -1 and contrastColor weighted by value.
      this.activity.applyHeaderColor(ScrollUtils.mixColors(-1, this.activity.contrastColor, value));
    }
    // The header background fades in only if the header was expanded before.
    if ((this.activity.wasExpanded) && (value > this.activity.collapseProgress)) {
      ViewHelper.setAlpha(this.activity.headerBackground, value);
    }
    if (this.activity.showTitleOnRestore) {
      ViewHelper.setAlpha(this.activity.titleBar, 1.0F - value);
    }
    // The overlay and content alphas are complementary: at 0.25 the overlay is 0.75 and the
    // content 0.25.
    ViewHelper.setAlpha(this.activity.headerOverlay, 1.0F - value);
    ViewHelper.setAlpha(this.activity.contentLayout, value);
  }
}
