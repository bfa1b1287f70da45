/*
 * Creates reveal animations as SupportAnimator: the framework's circular reveal from Lollipop on,
 * a fade on older versions.
 */
package com.pelteza.controls.reveallayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

/**
 * Hands callers a SupportAnimator whatever Animator backs it, so they use one API on every
 * version.
 */
public class ViewAnimationUtils {

    /** Reveals (startRadius < endRadius) or hides the view in a circle around centerX, centerY. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        Animator animator;
        // The framework's circular reveal exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= 21) {
            animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        } else {
            // Below 21 the centre and the radii's values are ignored. Only the order of the radii
            // chooses a fade in (start < end) or a fade out, so equal radii give a fade out.
            animator = startRadius < endRadius
                    ? ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                    : ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        }
        return new FrameworkAnimator(animator);
    }

    /**
     * Forwards each SupportAnimator call to the wrapped Animator.
     */
    private static class FrameworkAnimator extends SupportAnimator {

        private final Animator animator;

        FrameworkAnimator(Animator animator) {
            this.animator = animator;
        }

        @Override
        public boolean isRunning() {
            return animator.isRunning();
        }

        @Override
        public void setDuration(int duration) {
            // The int is widened to the long that Animator.setDuration takes.
            animator.setDuration(duration);
        }

        @Override
        public void addListener(final AnimatorListener listener) {
            // Each call adds another framework listener, which drops the Animator argument before
            // calling the matching SupportAnimator callback.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat();
                }
            });
        }

        @Override
        public void start() {
            // Starting also fires onAnimationStart on the listeners added before.
            animator.start();
        }
    }
}
