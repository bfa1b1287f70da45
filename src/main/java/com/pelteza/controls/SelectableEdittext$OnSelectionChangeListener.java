package com.pelteza.controls;

public abstract interface SelectableEdittext$OnSelectionChangeListener
{
  public abstract void onSelectionChanged(int paramInt1, int paramInt2);
}
