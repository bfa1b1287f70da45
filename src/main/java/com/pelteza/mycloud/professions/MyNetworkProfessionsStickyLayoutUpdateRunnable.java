/*
 * Runnable wrapper that calls the activity's updateStickyLayout when run, so the call can be
 * queued rather than made at once.
 */
package com.pelteza.mycloud.professions;

class MyNetworkProfessionsStickyLayoutUpdateRunnable
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsStickyLayoutUpdateRunnable(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.updateStickyLayout();
  }
}
