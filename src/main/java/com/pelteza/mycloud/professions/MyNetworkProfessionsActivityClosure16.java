package com.pelteza.mycloud.professions;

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
    this.activity.listContainer.setVisibility(8);
  }
}
