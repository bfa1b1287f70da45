package com.pelteza.controls;

import android.content.Context;
import android.view.View;

import com.pelteza.app.Utils;
import com.pelteza.search.SearchHistoryAdapter;

class SearchHintView$3 implements SearchHistoryAdapter.OnDeleteListener
{
	SearchHintView hintView;
	Context context;
	
  @Override
  public void onDelete(String keyword)
  {
    int i = hintView.adapter.getItemCount();
    if (i == 1)
    {
      hintView.hintLabel.setVisibility(View.GONE);
      hintView.hintDivider.setVisibility(View.GONE);
    }
    hintView.recyclerView.getLayoutParams().height = i * Utils.dpToPx(context, 25);
  }
}
