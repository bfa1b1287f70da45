/*
 * Runnable wrapper that lets the screen's refreshLayout be queued and run later.
 */
package com.pelteza.account.professions;

class ProfessionsCategoriesGridLayoutRunnable
  implements Runnable
{
  final ProfessionsCategoriesActivity activity;
  
  ProfessionsCategoriesGridLayoutRunnable(ProfessionsCategoriesActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.refreshLayout();
  }
}
