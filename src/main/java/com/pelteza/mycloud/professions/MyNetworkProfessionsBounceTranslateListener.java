/*
 * Passes bounce-overscroll translation to the professions activity, always as extraOffset and
 * sometimes as a header scroll offset.
 */
package com.pelteza.mycloud.professions;

import com.pelteza.uiutils.BounceTouchListener;

class MyNetworkProfessionsBounceTranslateListener
  implements BounceTouchListener.OnTranslateListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsBounceTranslateListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onTranslate(float translation)
  {
    this.activity.extraOffset = translation;
    // Negated, so a downward pull of 40 gives offset -40; only negative offsets like that are ever
    // applied.
    int offset = (int)-translation;
    // Only follow the overscroll while the list is at its top
    if ((offset < 0) && (this.activity.recyclerView.getCurrentScrollY() == 0)) {
      this.activity.applyScrollOffset(offset);
    }
  }
}
