/*
 * Runnable that, when run, asks the activity to show its retry hint and then hides the list
 * container, in that order.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsRetryHintRunnable
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsRetryHintRunnable(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.showRetryHint();
    this.activity.listContainer.setVisibility(View.GONE);
  }
}
