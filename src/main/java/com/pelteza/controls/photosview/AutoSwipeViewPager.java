/*
 * Turns a ViewPager into a slideshow the user cannot drag. Touch and horizontal scrolling are
 * refused, and a Handler posts a task that moves to the next page every interval milliseconds and
 * then reposts itself. start schedules the task. stop removes every pending callback and drops the
 * handler, and this also ends the reposting loop because advance checks for a null handler. The
 * swapped-in scroller makes every animated swipe take the same time.
 */
package com.pelteza.controls.photosview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.reflect.Field;

public class AutoSwipeViewPager extends ViewPager {
    private int interval;
    private Handler handler;
    private Runnable swipeTask;
    /**
     * Once set, scheduled stays true after stop; only running tells whether the loop is live.
     */
    private boolean scheduled = false;
    private boolean running = false;

    public AutoSwipeViewPager(Context context) {
        super(context);
        initScroller();
    }

    public AutoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        // Milliseconds between automatic swipes.
        interval = 7000;
        // Swap the pager's internal scroller for one with a fixed swipe duration.
        try {
            // The private field is found by name; any reflection failure below is swallowed, and
            // the pager keeps its default scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedSpeedScroller(getContext(), new AccelerateDecelerateInterpolator()));
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent means user gestures never change pages; only
        // advance does.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    public void start() {
        // Calling start while the loop is already running does nothing, so repeated calls never
        // stack a second loop.
        if(!scheduled){
            schedule();
        }
        else if (!running){
            schedule();
        }
    }

    public void stop() {
        if(scheduled) {
            running = false;
            if (handler != null) {
                // Passing null removes every callback and message queued on this handler, not only
                // swipeTask.
                handler.removeCallbacksAndMessages(null);
            }
            swipeTask = null;
            handler = null;
        }
    }

    public void schedule () {
        // A new Handler binds to the calling thread's looper, so schedule must run on a thread
        // that has one, such as the UI thread.
        handler = new Handler();
        swipeTask = new Runnable() {
            @Override
            public void run() {
                advance();
            }
        };
        handler.postDelayed(swipeTask, interval);
        scheduled = true;
        running = true;
    }

    final void advance() {
        // There is no bounds check: the adapter reports Integer.MAX_VALUE pages and wraps each
        // position onto its slides, so the index simply keeps climbing.
        setCurrentItem(getCurrentItem() + 1, true);
        // After stop, handler is null, so this pass does not repost and the loop ends.
        if(handler != null) {
            handler.postDelayed(swipeTask, interval);
        }
    }
}
