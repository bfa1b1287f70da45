package com.pelteza.chat;

import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator$AnimatorUpdateListener;

final class ChatAdapterUtilsClosure implements ValueAnimator$AnimatorUpdateListener {
    TextView textView;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.textView.setTextColor(((Integer)animator.n()).intValue());
    }
}
