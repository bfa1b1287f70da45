package com.pelteza.home;

import android.view.View;

public interface HomeContentAdapter$ButtonsListener{
void onAddStoryClicked();

void onStoryClicked(long paramLong,String paramString,View paramView);

void onFriendsAroundClicked();
}
