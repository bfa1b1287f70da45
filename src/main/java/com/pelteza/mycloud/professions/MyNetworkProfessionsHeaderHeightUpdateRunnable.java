/*
 * Recomputes the header height and then reapplies a zero scroll offset, so the header is placed
 * against its new height.
 */
package com.pelteza.mycloud.professions;

class MyNetworkProfessionsHeaderHeightUpdateRunnable
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsHeaderHeightUpdateRunnable(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.updateHeaderHeight();
    this.activity.applyScrollOffset(0);
  }
}
