/*
 * On each frame of the restore animation, cross-fades by the animated progress. The detail and
 * content layouts follow progress while the header overlay and category title follow its
 * complement. Texts blend colors, and when expanded the header background and status bar follow
 * too.
 */
package com.pelteza.mycloud.professions;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsRestoreListUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsRestoreListUpdateListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onAnimationUpdate(ValueAnimator animator) {
        float progress = (Float) animator.getAnimatedValue();
        float remaining = 1.0F - progress;
        // With -1 as opaque white, progress 0 gives white text and progress 1 black.
        int textColor = ScrollUtils.mixColors(Color.BLACK, -1, remaining);
        if (type.wasExpanded) {
            ViewHelper.setAlpha(type.headerBackground, progress);
            // The status bar is tinted only on a translucent window once progress passes
            // collapseProgress, e.g. 0.7 against 0.5.
            if ((type.isTranslucent) && (progress > type.collapseProgress)) {
                type.getWindow().setStatusBarColor(ScrollUtils.getColorWithAlpha(progress, type.dimmedColor));
            }
        }
        if (type.restoreTextFlag) {
            type.keywordText.setTextColor(textColor);
            type.professionTitleText.setTextColor(textColor);
        }
        ViewHelper.setAlpha(type.headerOverlay, remaining);
        ViewHelper.setAlpha(type.categoryTitle, remaining);
        ViewHelper.setAlpha(type.professionDetailLayout, progress);
        ViewHelper.setAlpha(type.contentLayout, progress);
    }
}
