/*
 * Holds a search history list with a hint label and divider, plus three static helpers that each
 * act on a SearchHintView through a hintView field, which must be set before use. One sets the
 * view's alpha from a running animation. One hides the view and resets its alpha when an animation
 * ends. One reacts to a history deletion by resizing the list.
 */
package com.pelteza.controls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelteza.search.SearchHistoryAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import android.content.Context;
import com.pelteza.app.Utils;

public class SearchHintView extends FrameLayout {
	SearchHistoryAdapter adapter;
	RecyclerView recyclerView;
	TextView hintLabel;
	View hintDivider;

	protected SearchHintView() {
		super(null);
	}
	

	static class HintAlphaUpdater implements ValueAnimator.AnimatorUpdateListener
	{
		SearchHintView hintView;

		  @Override
		  public void onAnimationUpdate(ValueAnimator paramValueAnimator)
		  {
		    // The animated value must be a Float and is used directly as the alpha.
		    float f = ((Float)paramValueAnimator.getAnimatedValue()).floatValue();
		    ViewHelper.setAlpha(hintView, f);
		  }
		}

	static class HideHintListener extends AnimatorListenerAdapter{
	SearchHintView hintView;
		  @Override
		public void onAnimationEnd(Animator paramAnimator)
		  {
		    hintView.setVisibility(View.GONE);
		    // Alpha goes back to 1 after hiding, so the view is opaque when it is next shown.
		    ViewHelper.setAlpha(hintView, 1.0F);
		  }
		}

	static class HistoryDeleteListener implements SearchHistoryAdapter.OnDeleteListener
	{
		SearchHintView hintView;
		Context context;

	  @Override
	  public void onDelete(String keyword)
	  {
	    // When the count is 1 the label and divider are hidden; the list height is set to the
	    // count times Utils.dpToPx(context, 25).
	    int i = hintView.adapter.getItemCount();
	    if (i == 1)
	    {
	      hintView.hintLabel.setVisibility(View.GONE);
	      hintView.hintDivider.setVisibility(View.GONE);
	    }
	    hintView.recyclerView.getLayoutParams().height = i * Utils.dpToPx(context, 25);
	  }
	}
}
