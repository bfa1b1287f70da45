package com.pelteza.home;

import android.view.View;

import com.pelteza.home.dashboard.FriendsAroundHolder;

class HomeContentAdapter$1 implements View.OnClickListener{
final HomeContentAdapter adapter;
final FriendsAroundHolder holder;
HomeContentAdapter$1(HomeContentAdapter paramHomeContentAdapter,FriendsAroundHolder paramFriendsAroundHolder){
adapter=paramHomeContentAdapter;
holder=paramFriendsAroundHolder;
}
@Override
public void onClick(View paramView){
if(holder.getAdapterPosition()!=-1)
if(adapter.buttonsListener!=null)
adapter.buttonsListener.onFriendsAroundClicked();
}}
