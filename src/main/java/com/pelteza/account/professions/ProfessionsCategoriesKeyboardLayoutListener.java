/*
 * Global layout listener that keeps the screen's keyboardVisible flag current by comparing the
 * root view's height with the visible window frame on every layout pass.
 */
package com.pelteza.account.professions;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class ProfessionsCategoriesKeyboardLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ProfessionsCategoriesActivity activity;
  final View view;
  
  ProfessionsCategoriesKeyboardLayoutListener(ProfessionsCategoriesActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }
  
  @Override
  public void onGlobalLayout()
  {
    Rect rect = new Rect();
    view.getWindowVisibleDisplayFrame(rect);
    // For example, a root 1920 high with a visible frame from 0 to 1100 gives 820, which is above
    // 100, so the flag is true; a frame as tall as the root gives 0, so it is false.
    int heightDiff = view.getRootView().getHeight() - (rect.bottom - rect.top);
    // A large gap between root and visible frame means the soft keyboard is open
    activity.keyboardVisible = heightDiff > 100;
  }
}
