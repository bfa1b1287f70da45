/*
 * Connects the observable professions list to the activity. Every scroll change reapplies the
 * header offset, and an up or cancel motion passes the final scroll state to handleScrollState.
 */
package com.pelteza.mycloud.professions;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

class MyNetworkProfessionsListScrollCallbacks
  implements ObservableScrollViewCallbacks
{
  final MyNetworkProfessionsActivity activity;
  
  MyNetworkProfessionsListScrollCallbacks(MyNetworkProfessionsActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onDownMotionEvent() {}
  
  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging)
  {
    // Uses the list's own vertical offset rather than the scrollY argument, so the header follows
    // the list's measured position.
    this.activity.applyScrollOffset(this.activity.recyclerView.getVerticalScrollOffset());
  }
  
  @Override
  public void onUpOrCancelMotionEvent(ScrollState scrollState)
  {
    this.activity.handleScrollState(scrollState);
  }
}
