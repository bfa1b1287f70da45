/*
 * Span lookup for the categories grid that gives every position a width of exactly one span,
 * whatever the position.
 */
package com.pelteza.account.professions;

import android.support.v7.widget.GridLayoutManager;

class ProfessionsCategoriesGridSpanSizeLookup
  extends GridLayoutManager.SpanSizeLookup
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesGridSpanSizeLookup(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public int getSpanSize(int position)
  {
    return 1;
  }
}
