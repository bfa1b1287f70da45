package com.pelteza.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

final class ChatAdapterUtils$2 implements Animator.AnimatorListener {
    final ImageView imageView;
    final int draw;
    final ObjectAnimator zoomInAnimator;

    ChatAdapterUtils$2(ImageView imageView, int draw, ObjectAnimator zoomInAnimator) { this.imageView = imageView;
        this.draw = draw;
        this.zoomInAnimator = zoomInAnimator; }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationEnd(Animator animator) {
        this.imageView.setImageResource(this.draw);
        this.zoomInAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {}

    @Override
    public void onAnimationStart(Animator animator) {}
}
