/*
 * Tapping the tooltip overlay hides it and any tooltip, records in the settings that the
 * professions tooltip was seen, and clears tooltipShowing.
 */
package com.pelteza.account.professions;

import android.view.View;

class ProfessionsCategoriesTooltipOverlayClickListener
  implements View.OnClickListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesTooltipOverlayClickListener(ProfessionsCategoriesActivity activity)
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
    // The flag is written to the app settings rather than the screen, so it persists beyond this
    // screen.
    activity.getApp().getSettings().putBoolean("professions_tooltip", true);
    activity.tooltipShowing = false;
  }
}
