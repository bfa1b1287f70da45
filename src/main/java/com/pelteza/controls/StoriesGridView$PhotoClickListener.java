package com.pelteza.controls;

import android.view.View;

public abstract interface StoriesGridView$PhotoClickListener
{
  public abstract void onPhotoClick(long storyId, String photoUrl, View photoView);
}
