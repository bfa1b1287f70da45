package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsActivityClosure16
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure16(MyNetworkProfessionsActivity activity)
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
