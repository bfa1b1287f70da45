/*
 * Page transform for a ViewPager: pages in positions -1 to 0 keep the normal slide, while a page
 * in positions 0 to 1 is held in place as it fades out and shrinks toward 0.95 scale. Pages beyond
 * either side are hidden.
 */
package com.pelteza.uiutils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.95f;
    @Override
    public void transformPage(View page, float position) {
        int pagerWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);

        } else if (position <= 1) {
            // At position 0.5 a page gets alpha 0.5, a translation of minus half the pager width,
            // and scale 0.95 + 0.05 × 0.5 = 0.975.
            page.setAlpha(1 - position);
            // Counteract the default slide transition
            page.setTranslationX(pagerWidth * -position);
            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0);
        }
    }
}
