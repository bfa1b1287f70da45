/*
 * Makes every scroll animation last a fixed 500 ms, whatever duration the caller asks for.
 * AutoSwipeViewPager installs it so that automatic swipes move at a steady pace.
 */
package com.pelteza.controls.photosview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    /**
     * Both startScroll overloads use this value in place of the duration the caller gives.
     */
    private int duration = 500;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int requestedDuration) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
