package com.pelteza.account.professions;

import android.support.v7.widget.GridLayoutManager;

class ProfessionsCategoriesActivityClosure2
  extends GridLayoutManager.SpanSizeLookup
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesActivityClosure2(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public int getSpanSize(int position)
  {
    return 1;
  }
}
