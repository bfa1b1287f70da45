/*
 * A reveal animation for all API levels. So far the app uses only its listener, whose callbacks
 * take no animator argument.
 */
package com.pelteza.controls.reveallayout;

public abstract class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
