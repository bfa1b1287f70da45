/*
 * Brackets the animation that brings the professions list back from the detail view. At start it
 * sets pendingUpdate, which makes the results task drop late results, and shows the list and
 * header overlay. At the end it hides and resets the detail and content layouts, sets the header
 * background, restores black text if flagged and reshows a snackbar that was visible.
 */
package com.pelteza.mycloud.professions;

import android.graphics.Color;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsRestoreListAnimatorListener implements Animator.AnimatorListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsRestoreListAnimatorListener(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        type.pendingUpdate = true;
        type.recyclerView.setVisibility(View.VISIBLE);
        if (type.showTitleOnRestore) {
            ViewHelper.setAlpha(type.titleBar, 1.0F);
        }
        type.headerOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        type.pendingUpdate = false;
        type.professionDetailLayout.setVisibility(View.GONE);
        // Alpha is reset after hiding so the next show starts opaque.
        ViewHelper.setAlpha(type.professionDetailLayout, 1.0F);
        type.contentLayout.setVisibility(View.GONE);
        ViewHelper.setAlpha(type.contentLayout, 1.0F);
        // Shown only when fully collapsed: collapseProgress 1.0 shows it, 0.6 hides it.
        type.headerBackground.setVisibility(type.collapseProgress >= 1.0F ? View.VISIBLE : View.GONE);
        ViewHelper.setAlpha(type.headerBackground, 1.0F);
        if (type.showTitleOnRestore) {
            ViewHelper.setAlpha(type.titleBar, 1.0F);
        }
        if (type.restoreTextFlag) {
            type.keywordText.setTextColor(Color.BLACK);
            type.professionTitleText.setTextColor(Color.BLACK);
        }
        if (type.snackbarWasShown) {
            type.showSnackbar();
        }
        type.pendingUpdate = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
