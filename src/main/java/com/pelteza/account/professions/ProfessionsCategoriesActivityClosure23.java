package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesActivityClosure23
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure23(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    activity.tooltipOverlay.setVisibility(View.GONE);
    if (activity.tooltip != null) {
      activity.tooltip.dismiss();
    }
    activity.getApp().getSettings().putBoolean("professions_tooltip", true);
    activity.tooltipShowing = false;
  }
}
