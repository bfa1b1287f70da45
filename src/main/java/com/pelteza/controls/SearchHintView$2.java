package com.pelteza.controls;

import android.view.View;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

class SearchHintView$2 extends AnimatorListenerAdapter{
SearchHintView hintView;
	  @Override
	public void onAnimationEnd(Animator paramAnimator)
	  {
	    hintView.setVisibility(View.GONE);
	    ViewHelper.setAlpha(hintView, 1.0F);
	  }
	}
