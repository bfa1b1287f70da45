package com.pelteza.controls;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class SearchHintView$1 implements ValueAnimator.AnimatorUpdateListener
{
	SearchHintView hintView;
	
	  @Override
	  public void onAnimationUpdate(ValueAnimator paramValueAnimator)
	  {
	    float f = ((Float)paramValueAnimator.getAnimatedValue()).floatValue();
	    ViewHelper.setAlpha(hintView, f);
	  }
	}
