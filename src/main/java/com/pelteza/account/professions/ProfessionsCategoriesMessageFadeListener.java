/*
 * Animation listener that, when the message's fade ends, hides both the message text and its
 * container and empties the text; start and repeat do nothing.
 */
package com.pelteza.account.professions;

import android.view.View;
import android.view.animation.Animation;

class ProfessionsCategoriesMessageFadeListener
  implements Animation.AnimationListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesMessageFadeListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationEnd(Animation animation)
  {
    activity.messageText.setVisibility(View.GONE);
    activity.messageContainer.setVisibility(View.GONE);
    // Clearing the text means no stale message appears if the views are made visible again.
    activity.messageText.setText("");
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {}
  
  @Override
  public void onAnimationStart(Animation animation) {}
}
