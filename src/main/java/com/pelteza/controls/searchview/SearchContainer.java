/*
 * A LinearLayout that connects one SearchController to its text container and action button
 * children, which it finds by id. setPlaySearchController must run after inflation, because before
 * that findViewById returns null and the calls on the children fail; until it has run, both
 * getters return null.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelteza.R;

public class SearchContainer extends LinearLayout {
    private SearchActionButton actionButton;
    private SearchTextContainer textContainer;

    public SearchContainer(Context context) {
        this(context, null);
    }

    public SearchContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public void setPlaySearchController(SearchController c) {
        textContainer = (SearchTextContainer) findViewById(R.id.text_container);
        actionButton = (SearchActionButton) findViewById(R.id.action_button);
        textContainer.setPlaySearchController(c);
        actionButton.setPlaySearchController(c);
    }

    public SearchActionButton getActionButton() {
        return actionButton;
    }

    public SearchTextContainer getTextContainer() {
        return textContainer;
    }
}
