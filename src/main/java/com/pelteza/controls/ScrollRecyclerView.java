/*
 * Subclasses the observable RecyclerView only to make its protected scroll metrics public, so
 * other code can read offsets, range, extent and the vertical scrollbar position.
 */
package com.pelteza.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

public class ScrollRecyclerView extends ObservableRecyclerView {

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    public int getHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset();
    }

    public int getScrollbarPosition() {
        return super.getVerticalScrollbarPosition();
    }

    /**
     * Range is the total scrollable content length and extent the visible part, in the same units
     * as the offset, so the vertical offset runs from 0 to range minus extent.
     */
    public int getVerticallScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public int getVerticalScrollExtend() {
        return super.computeVerticalScrollExtent();
    }

}
