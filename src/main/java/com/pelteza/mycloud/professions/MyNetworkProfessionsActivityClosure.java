package com.pelteza.mycloud.professions;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

class MyNetworkProfessionsActivityClosure
  implements ObservableScrollViewCallbacks
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsActivityClosure(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDownMotionEvent() {}
  
  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
  {
    MyNetworkProfessionsActivity.access$8900(this.activity, this.activity.recyclerView.getVerticalScrollOffset());
  }
  
  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState)
  {
    MyNetworkProfessionsActivity.access$9700(this.activity, scrollState);
  }
}
