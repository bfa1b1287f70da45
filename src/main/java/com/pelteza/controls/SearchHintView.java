package com.pelteza.controls;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelteza.search.SearchHistoryAdapter;

public class SearchHintView extends FrameLayout {
	SearchHistoryAdapter adapter;
	RecyclerView recyclerView;
	TextView hintLabel;
	View hintDivider;

	protected SearchHintView() {
		super(null);
	}
	
}
