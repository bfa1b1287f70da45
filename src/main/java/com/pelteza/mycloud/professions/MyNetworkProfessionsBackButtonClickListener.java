/*
 * Holds the professions activity and supplies a click listener whose onClick takes no action on
 * the view.
 */
package com.pelteza.mycloud.professions;

import android.view.View;

class MyNetworkProfessionsBackButtonClickListener
  implements View.OnClickListener
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsBackButtonClickListener(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {}
}
