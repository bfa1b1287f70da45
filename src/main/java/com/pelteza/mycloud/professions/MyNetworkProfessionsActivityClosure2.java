package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsActivityClosure2
  implements View.OnClickListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure2(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
