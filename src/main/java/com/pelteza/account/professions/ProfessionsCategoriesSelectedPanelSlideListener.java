/*
 * Keeps the selected-professions panel's title and the panelExpanded flag in step with the sliding
 * panel; the anchored and hidden states change nothing.
 */
package com.pelteza.account.professions;

import android.view.View;

import com.pelteza.localization.TX;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class ProfessionsCategoriesSelectedPanelSlideListener
  implements SlidingUpPanelLayout.PanelSlideListener
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesSelectedPanelSlideListener(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onPanelCollapsed(View panel)
  {
    activity.panelTitle.setText(TX.getString(2131427402));
    // Collapsing also clears any selection in the adapter; only collapse and expand change
    // panelExpanded.
    activity.selectedAdapter.clearSelection();
    activity.panelExpanded = false;
  }
  
  @Override
  public void onPanelSlide(View panel, float slideOffset)
  {
    // While sliding, the title switches at the halfway point: an offset of 0.6 shows the expanded
    // title, and 0.5 or below shows the collapsed one.
    activity.panelTitle.setText(slideOffset > 0.5F ? TX.getString(2131427403) : TX.getString(2131427402));
  }
  
  @Override
  public void onPanelExpanded(View panel)
  {
    activity.panelTitle.setText(TX.getString(2131427403));
    activity.panelExpanded = true;
  }
  
  @Override
  public void onPanelAnchored(View panel) {}
  
  @Override
  public void onPanelHidden(View panel) {}
}
