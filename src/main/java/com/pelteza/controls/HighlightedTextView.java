/*
 * The text view of a person's name on the connections screen. The highlight behind the name is a
 * MutableBackgroundSpan in its text; the view itself adds nothing to TextView.
 */
package com.pelteza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
