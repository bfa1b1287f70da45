package com.pelteza.mycloud.professions;

class MyNetworkProfessionsActivityClosure24
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure24(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.updateHeaderHeight();
    MyNetworkProfessionsActivity.access$8900(this.activity, 0);
  }
}
