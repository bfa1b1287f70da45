package com.pelteza.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class HomeContentAdapter$FooterHolder extends RecyclerView.ViewHolder
{
  final HomeContentAdapter adapter;

  public HomeContentAdapter$FooterHolder(HomeContentAdapter paramHomeContentAdapter, View paramView)
  {
    super(paramView);
    adapter = paramHomeContentAdapter;
  }
}
