package com.pelteza.mycloud.professions;

import android.graphics.Color;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

class MyNetworkProfessionsActivityClosure9 implements Animator.AnimatorListener {
    final MyNetworkProfessionsActivity type;

    MyNetworkProfessionsActivityClosure9(MyNetworkProfessionsActivity activity) {
        this.type = activity;
    }

    @Override
    public void a(Animator animator) {
        type.pendingUpdate = true;
        type.recyclerView.setVisibility(View.VISIBLE);
        if (type.showTitleOnRestore) {
            ViewHelper.a(type.titleBar, 1.0F);
        }
        type.headerOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(Animator animator) {
        type.pendingUpdate = false;
        type.professionDetailLayout.setVisibility(View.GONE);
        ViewHelper.a(type.professionDetailLayout, 1.0F);
        type.contentLayout.setVisibility(View.GONE);
        ViewHelper.a(type.contentLayout, 1.0F);
        type.headerBackground.setVisibility(type.collapseProgress >= 1.0F ? View.VISIBLE : View.GONE);
        ViewHelper.a(type.headerBackground, 1.0F);
        if (type.showTitleOnRestore) {
            ViewHelper.a(type.titleBar, 1.0F);
        }
        if (type.restoreTextFlag) {
            type.keywordText.setTextColor(Color.BLACK);
            type.professionTitleText.setTextColor(Color.BLACK);
        }
        if (type.snackbarWasShown) {
            type.showSnackbar();
        }
        type.isAnimating = false;
    }

    @Override
    public void c(Animator animator) {
    }

    @Override
    public void d(Animator animator) {
    }
}
