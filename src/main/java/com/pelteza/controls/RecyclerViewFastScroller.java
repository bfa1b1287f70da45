/*
 * Fast-scroll bar for a RecyclerView. So far the app uses only its BubbleTextGetter, which list
 * adapters implement to give the text shown in the scroller's bubble for a position.
 */
package com.pelteza.controls;

import android.content.Context;
import android.widget.LinearLayout;

public class RecyclerViewFastScroller extends LinearLayout {

    public RecyclerViewFastScroller(Context context) {
        super(context);
    }

    public interface BubbleTextGetter {
        String getBubbleText(int position);
    }
}
