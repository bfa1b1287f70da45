/*
 * A reveal animation for all API levels: ViewAnimationUtils.createCircularReveal makes one, and its
 * listener's callbacks take no animator argument.
 */
package com.pelteza.controls.reveallayout;

public abstract class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    public abstract boolean isRunning();

    public abstract void setDuration(int duration);

    public abstract void addListener(AnimatorListener listener);

    public abstract void start();
}
