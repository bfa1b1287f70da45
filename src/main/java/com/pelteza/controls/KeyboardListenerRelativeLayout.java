/*
 * A RelativeLayout that tells its listener when the soft keyboard opens or closes, judged from its
 * own height between measures (the window resizes for the keyboard): a smaller height means the
 * keyboard was shown, a larger one that it was hidden.
 */
package com.pelteza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenerRelativeLayout extends RelativeLayout {
    private SoftKeyboardListener softKeyboardListener;

    public KeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSoftKeyboardListener(SoftKeyboardListener softKeyboardListener) {
        this.softKeyboardListener = softKeyboardListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        int oldHeight = getMeasuredHeight();
        // The first measure has no old height to compare with.
        if (softKeyboardListener != null && oldHeight != 0 && newHeight != oldHeight) {
            if (newHeight < oldHeight) {
                softKeyboardListener.onKeyboardShown();
            } else {
                softKeyboardListener.onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface SoftKeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
