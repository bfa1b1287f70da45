package com.pelteza.mycloud.professions;

class MyNetworkProfessionsActivityClosure23
  implements Runnable
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure23(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    this.activity.updateStickyLayout();
  }
}
