/*
 * Hides the soft keyboard whenever the suggestions recycler is touched. It returns false so the
 * touch is not consumed and the RecyclerView still handles scrolling and item clicks.
 */
package com.pelteza.controls.searchview;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchSuggestionsTouchListener implements View.OnTouchListener {

    final SearchSuggestionsList list;
    final InputMethodManager inputManager;

    SearchSuggestionsTouchListener(SearchSuggestionsList list, InputMethodManager inputManager) {
        this.list = list;
        this.inputManager = inputManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return false;
    }

}
