/*
 * Small view helpers shared by the screens: fades, the horizontal material progress drawable, a
 * screen-sized background bitmap, the text cursor drawable, dark status-bar icons, a soft
 * keyboard watcher, links without underlines and the store page of the app.
 *
 * A fade-in makes the view visible at alpha 0 and animates it to 1; it first drops the listener
 * of any fade still running on the view, so a fade-out it interrupts does not hide the view
 * afterwards. A plain fade-out animates to alpha 0 and then sets the view GONE; a fade-out given a
 * listener leaves the view at alpha 0 and lets the listener decide what follows.
 */
package com.pelteza.uiutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.app.Utils;

import java.lang.reflect.Field;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

public class UiUtils {

    public static void fadeIn(View view, int duration) {
        view.animate().setListener(null);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration);
    }

    public static void fadeIn(View view, int duration, TimeInterpolator interpolator) {
        view.animate().setListener(null);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator);
    }

    public static void fadeOut(final View view, int duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void fadeOut(final View view, int duration, TimeInterpolator interpolator) {
        view.animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void fadeOut(View view, int duration, AnimatorListenerAdapter listener) {
        view.animate().alpha(0f).setDuration(duration).setListener(listener);
    }

    /**
     * Takes the view out of sight (a fade to alpha 0) and hands the end to the listener, which
     * shows whatever replaces it.
     */
    public static void animateView(View view, int duration, AnimatorListenerAdapter listener) {
        fadeOut(view, duration, listener);
    }

    public static void applyIndeterminateDrawable(ProgressBar progressBar, Context context) {
        progressBar.setIndeterminateDrawable(new IndeterminateHorizontalProgressDrawable(context));
    }

    /**
     * Finds the progress bar with the given id under root and gives it the horizontal material
     * drawable.
     */
    public static void findProgressBar(View root, int progressBarId) {
        ProgressBar progressBar = (ProgressBar) root.findViewById(progressBarId);
        applyIndeterminateDrawable(progressBar, root.getContext());
    }

    /**
     * Sets the registration background picture, decoded at the screen's size, as the view's
     * background.
     */
    public static void setBackgroundBitmap(View view) {
        Resources resources = view.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int screenHeight = resources.getDisplayMetrics().heightPixels;
        Bitmap bitmap = Utils.decodeSampledResource(resources, R.drawable.bg_sms, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new BitmapDrawable(resources, bitmap));
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(resources, bitmap));
        }
    }

    /**
     * TextView has no public setter for its cursor drawable before API 29, so the resource id is
     * written into its private field.
     */
    public static void setCursorDrawable(TextView textView, int drawableId) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(textView, drawableId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the status bar dark icons (API 23 and later), for screens with a light top.
     */
    public static void setDarkStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Watches the window's visible height under root: when more than a quarter of the root view's
     * height is covered the keyboard counts as shown. The listener hears each change of that state.
     */
    public static void setKeyboardListener(final View root, final KeyboardListenr listener) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                boolean shown = rootHeight - visible.height() > rootHeight / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    listener.onKeyboardVisibilityChanged(shown);
                }
            }
        });
    }

    /**
     * Replaces every URLSpan in the text view's text with one that opens the same URL but draws
     * no underline.
     */
    public static void stripUrlUnderlines(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        textView.setText(text);
    }

    public static void openAppInStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public interface KeyboardListenr {
        void onKeyboardVisibilityChanged(boolean keyboardShown);
    }
}
