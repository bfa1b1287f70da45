package com.pelteza.controls;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

class SearchHintView$2 extends AnimatorListenerAdapter{
SearchHintView hintView;
	  @Override
	public void onAnimationEnd(Animator paramAnimator)
	  {
	    hintView.setVisibility(8);
	    ViewHelper.setAlpha(hintView, 1.0F);
	  }
	}
