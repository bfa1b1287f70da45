/*
 * Handles taps on the "load more" text in the empty overlay. It hides the text, shows the spinner
 * and asks the fragment's load-more listener to fetch more requests.
 */
package com.pelteza.messages;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

class EmptyViewClickListener implements View.OnClickListener {
    final MessagesAllFragment fragment;
    final TextView textView;
    final CircularProgressView progressView;

    EmptyViewClickListener(MessagesAllFragment f, TextView tv, CircularProgressView pv) {
        fragment = f;
        textView = tv;
        progressView = pv;
    }

    @Override
    public void onClick(View v) {
        // Making the text transparent, instead of setting it GONE, keeps its space, so the layout
        // does not shift while the spinner shows.
        textView.setTextColor(Color.TRANSPARENT);
        progressView.setVisibility(View.VISIBLE);
        fragment.loadMoreListener.onLoadMoreClicked(textView);
    }
}
