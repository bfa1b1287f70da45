package com.pelteza.chat;

import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

final class ChatAdapterUtilsClosure implements AnimatorUpdateListener {
    TextView textView;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.textView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
    }
}
