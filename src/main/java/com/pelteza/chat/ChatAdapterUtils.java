package com.pelteza.chat;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteza.localization.TX;
import android.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

public class ChatAdapterUtils {

    public static void hideUnreadBadge(View itemView, int adapterPosition) {
        if(itemView != null) {
            TextView unreadView = (TextView)itemView.findViewById(2131820855);
            if(unreadView != null) {
                unreadView.setVisibility(View.GONE);
            }
        }

    }

    public static void flipIcon(View itemView, int iconResId) {
        if(itemView != null) {
            ImageView avatarView = (ImageView)itemView.findViewById(2131820854);
            if(avatarView != null) {
                flipImageAnimation(avatarView, iconResId);
            }
        }

    }

    public static void showRatingPrompt(View itemView, int primaryColor, int accentColor) {
        if(itemView != null) {
            TextView labelText = (TextView)itemView.findViewById(2131820852);
            TextView infoText = (TextView)itemView.findViewById(2131820855);
            if(infoText != null) {
                infoText.setText(TX.getString(2131427407));
                infoText.setVisibility(View.VISIBLE);
            }
        }

    }

    // Rotates the image out, swaps the resource, then rotates it back in
    private static void flipImageAnimation(ImageView imageView, int draw) {
        ObjectAnimator zoomInAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", new float[]{90.0F, 0.0F});
        zoomInAnimator.setDuration(200L);
        zoomInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator zoomOutAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", new float[]{0.0F, 90.0F});
        zoomOutAnimator.setDuration(200L);
        zoomOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        zoomOutAnimator.addListener(new SwapImageListener(imageView, draw, zoomInAnimator));
        zoomOutAnimator.start();
    }

    static final class SwapImageListener implements Animator.AnimatorListener {
        final ImageView imageView;
        final int draw;
        final ObjectAnimator zoomInAnimator;

        SwapImageListener(ImageView imageView, int draw, ObjectAnimator zoomInAnimator) { this.imageView = imageView;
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

    static final class TextColorUpdater implements AnimatorUpdateListener {
        TextView textView;

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            this.textView.setTextColor(((Integer)animator.getAnimatedValue()).intValue());
        }
    }
}
