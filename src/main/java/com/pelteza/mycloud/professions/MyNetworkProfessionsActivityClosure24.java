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
    this.activity.applyScrollOffset(0);
  }
}
