/*
 * Swaps one text view for another: start() plays the out animation on the old view, which is made
 * invisible when it ends, and shows the new view with the in animation. The animations are given
 * directly or loaded from anim resources, in animation first and out animation second.
 */
package com.pelteza.uiutils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class TextChangeAnimation {
    private final TextView oldText;
    private final TextView newText;
    private Animation inAnimation;
    private Animation outAnimation;

    public TextChangeAnimation(TextView oldText, TextView newText) {
        this.oldText = oldText;
        this.newText = newText;
    }

    public void setAnimations(Animation inAnimation, Animation outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void loadAnimations(Context context, int inAnimationId, int outAnimationId) {
        setAnimations(AnimationUtils.loadAnimation(context, inAnimationId), AnimationUtils.loadAnimation(context, outAnimationId));
    }

    public void start() {
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                oldText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        oldText.startAnimation(outAnimation);
        newText.setVisibility(View.VISIBLE);
        newText.startAnimation(inAnimation);
    }
}
