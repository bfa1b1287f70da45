/*
 * Gives a scrollable target (ScrollView, ListView or RecyclerView) an elastic overscroll. Once the
 * target is scrolled to its top and the finger keeps pulling, the touch stops scrolling it and
 * instead translates it vertically, damped by a power of 0.9. onTouch drives everything: it uses
 * isAtTop and isAtBottom to decide when the edge is reached, and beginTouch to anchor startY to
 * any overdrag already in place. On ACTION_UP the view animates back to rest, and an optional
 * OnTranslateListener is told of every translation, both during the pull and on each animation
 * frame.
 */
package com.pelteza.uiutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nineoldandroids.view.ViewHelper;

public class BounceTouchListener implements View.OnTouchListener {

    /**
     * The View to animate.
     */
    private View target;


    /**
     * Notified whenever the translation changes
     */
    OnTranslateListener translateListener;

    /**
     * The View that shows the translation; set to the target.
     */
    View translatedView;


    /**
     * Set to true when a touch has started
     */
    private boolean touched = false;
    /*
    Interpolator of the animation back to the resting position
     */
    private Interpolator interpolator = new DecelerateInterpolator(3f);
    private boolean animating = false;
    /**
     * -99 means no pointer is tracked; UP and CANCEL restore it, and a move that finds it starts a
     * new touch.
     */
    private int activePointerId = -99;
    private float lastTouchY = -99;
    private boolean pulledDown;
    /**
     * Finger y that corresponds to zero translation; the pull distance is always the current y
     * minus startY.
     */
    private float startY;
    private boolean pulledUp;
    /**
     * Upper bound in pixels for the translation in either direction; any value of 0 or less,
     * including the default -99, leaves it unbounded.
     */
    private int maxTranslation = -99;
    /**
     * Pull distance in pixels that must be exceeded before any translation happens; while yDiff
     * stays at or below it, the pull is reset and the view keeps the touch.
     */
    private int threshold = 30;

    /**
     * target and translatedView start as the same view, so the edge checks and the translation act
     * on one view.
     */
    public BounceTouchListener(View target) {
        this.target = target;
        this.translatedView = this.target;
    }

    public void setOnTranslateListener(OnTranslateListener translateListener) {
        this.translateListener = translateListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {

                beginTouch(event);
                // The view always receives the DOWN itself, so its normal scrolling and clicks
                // still start from it.
                v.onTouchEvent(event);
                touched = true;

                /**
                 * While the view is still translated, the touch is handled like a move
                 * so the pull continues from the current translation.
                 */
                if (ViewHelper.getTranslationY(this.translatedView) == 0) {
                    return false;
                }
                // fall through
            }
            case MotionEvent.ACTION_MOVE: {

                // A move with no tracked pointer, as after UP or CANCEL has reset it, starts a new
                // touch here.
                if (activePointerId == -99) {
                    beginTouch(event);
                    touched = true;
                }

                // Find the index of the active pointer and fetch its position
                final float y =
                        MotionEventCompat.getY(event,
                                MotionEventCompat.findPointerIndex(event, activePointerId));

                /**
                 * Unless the view is at its top or bottom, it handles the event itself.
                 */
                if ((!isAtTop() && !isAtBottom()) || !touched) {
                    if (!touched) {
                        touched = true;
                    }
                    // startY follows the finger on every such move, so a later pull measures from
                    // the point where the edge was reached. A touched value of false also lands
                    // here once, right after a reset.
                    startY = y;
                    v.onTouchEvent(event);
                    return false;
                }

                final float yDiff = y - (startY);

                /**
                 * A pull down at the top starts the translation
                 */
                if (Math.abs(yDiff) > 0) {
                    if (isAtTop() && yDiff > threshold) {
                        pulledDown = true;
                        // From here the view and its parents stop handling the gesture; see
                        // requestParentNoIntercept.
                        requestParentNoIntercept(v, event);
                    }
                }

                /**
                 * Back within the threshold: reset and let the view scroll again.
                 * Otherwise translate the view.
                 */
                if (pulledDown || pulledUp) {
                    // Example with threshold 30: a pull with yDiff 20 clears all flags and sends
                    // the view a synthetic DOWN so it scrolls again from this point. The next
                    // move, seeing touched false, sets startY afresh.
                    if ((yDiff <= threshold && pulledDown) || (yDiff >= threshold && pulledUp)) {
                        startY = 0;
                        pulledDown = false;
                        pulledUp = false;
                        touched = false;
                        MotionEvent ev = MotionEvent.obtain(event);
                        ev.setAction(MotionEvent.ACTION_DOWN | (MotionEventCompat.getActionIndex(event)
                                << MotionEventCompat.ACTION_POINTER_INDEX_SHIFT));
                        v.onTouchEvent(ev);
                    } else {
                        // Keeps the sign of yDiff and damps its size. A yDiff of 100 gives
                        // 100^0.9, about 63, so the translation is 63, and -100 gives -63; with
                        // maxTranslation 50 both are then clamped to ±50.
                        int translation = (int) ((yDiff / Math.abs(yDiff)) * Math.pow(Math.abs(yDiff), 0.9f));
                        if (maxTranslation > 0) {
                             if (translation < 0) {
                                 translation = Math.max(-maxTranslation, translation);
                             } else {
                                 translation = Math.min(maxTranslation, translation);
                             }
                        }

                        ViewHelper.setTranslationY(translatedView, translation);

                        if (translateListener != null) {
                            translateListener.onTranslate(ViewHelper.getTranslationY(this.translatedView));
                        }
                        // Consuming the event keeps the view from scrolling while it is
                        // translated.
                        return true;
                    }
                }

                return false;
            }

            case MotionEvent.ACTION_UP: {

                // Releases the pointer and animates translationY back to 0 over 400 ms with
                // deceleration. The update listener is added once the animation starts, so
                // translateListener hears every frame down to 0.
                activePointerId = -99;
                translatedView.animate().setInterpolator(interpolator).translationY(0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final Animator valueAnimator) {
                        ((ValueAnimator) valueAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (translateListener != null) {
                                    translateListener.onTranslate(ViewHelper.getTranslationY(translatedView));
                                }
                            }
                        });
                        super.onAnimationStart(valueAnimator);
                    }
                });
                // The flags reset right away, not at the end of the animation. A new touch during
                // the animation therefore goes through beginTouch, which cancels the animation and
                // continues from the current overdrag.
                startY = 0;
                pulledDown = false;
                pulledUp = false;
                touched = false;
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Only the pointer is cleared; any translation and flags are left as they are.
                activePointerId = -99;
                return false;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                // When the tracked finger lifts, the other of the first two pointers takes over.
                // startY is then rebuilt from the overdrag with the same formula as beginTouch,
                // and any running animation is cancelled.
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    lastTouchY = MotionEventCompat.getY(event, newPointerIndex);
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);

                    if (ViewHelper.getTranslationY(this.translatedView) > 0) {
                        startY = lastTouchY - (int) Math.pow((ViewHelper.getTranslationY(this.translatedView)), 1 / 0.9);
                        translatedView.animate().cancel();
                    } else if (translatedView.getTranslationY() < 0) {
                        startY = lastTouchY + (int) Math.pow((-ViewHelper.getTranslationY(this.translatedView)), 1 / 0.9);
                        translatedView.animate().cancel();
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Casts v to ViewGroup, which holds for the three target types the edge checks know.
     * Disallowing intercept stops parents from taking the pull, and the copied event, sent as
     * CANCEL, ends the view's own handling of this gesture.
     */
    private void requestParentNoIntercept(View v, MotionEvent event) {
        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

        MotionEvent ev = MotionEvent.obtain(event);
        ev.setAction(MotionEvent.ACTION_CANCEL | (MotionEventCompat.getActionIndex(event)
                << MotionEventCompat.ACTION_POINTER_INDEX_SHIFT));
        v.onTouchEvent(ev);
    }

    /**
     * Begins a touch event. Simulates resting the view
     * under the users finger, so the pull always feels connected.
     */
    private void beginTouch(MotionEvent event) {
        final int index = MotionEventCompat.getActionIndex(event);
        lastTouchY = MotionEventCompat.getY(event, index);
        activePointerId = MotionEventCompat.getPointerId(event, 0);

        // Offsets the start of our pull based on how overdragged the view is.
        if (ViewHelper.getTranslationY(this.translatedView) > 0) {
            // Example: with an overdrag of 40, 40^(1/0.9) is about 60.3, so startY is set 60 px
            // above the finger. Any running return animation is cancelled so the finger takes
            // over.
            startY = lastTouchY - (int) Math.pow((ViewHelper.getTranslationY(this.translatedView)), 1 / 0.9);
            translatedView.animate().cancel();
        } else if (ViewHelper.getTranslationY(this.translatedView) < 0) {
            startY = lastTouchY + (int) Math.pow((-ViewHelper.getTranslationY(this.translatedView)), 1 / 0.9);
            translatedView.animate().cancel();
        } else {
            startY = lastTouchY;
        }
    }

    /**
     * Determines whether the target is scrolled to its bottom
     */
    private boolean isAtBottom() {
        // A ScrollView is at its bottom when its last child's bottom equals its height plus
        // scrollY: a child bottom of 2000 with height 800 and scrollY 1200 gives diff 0.
        if (target instanceof ScrollView) {
            ScrollView scrollView = ((ScrollView) target);
            View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                    .getScrollY()));
            return diff == 0;
        } else if (target instanceof ListView) {
            // A ListView needs a non-empty adapter, its last item on screen, and that item's
            // bottom inside the list height.
            ListView listView = (ListView) target;
            if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                        listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {
                    return true;
                }
            }
        } else if (target instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) target;
            if (recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter.getItemCount() > 0) {
                    // Check whether the last item is visible
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    // Only linear and staggered layout managers are checked, and the last item
                    // must be completely visible, in any span for a staggered grid. Any other
                    // layout manager or target type counts as not at the bottom.
                    if (lm instanceof LinearLayoutManager) {
                        int lastVisibleItem = ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
                        return lastVisibleItem == adapter.getItemCount() - 1;
                    } else if (lm instanceof StaggeredGridLayoutManager) {
                        int[] lastVisibleItems = ((StaggeredGridLayoutManager) lm).findLastCompletelyVisibleItemPositions(null);
                        for (int i : lastVisibleItems) {
                            if (i == adapter.getItemCount() - 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirrors isAtBottom for the first item. A ScrollView needs scrollY 0, a ListView needs first
     * position 0 with its top at or below the list top, and a RecyclerView needs item 0 completely
     * visible. Empty adapters and other target types return false, so they never start a pull.
     */
    private boolean isAtTop() {

        if (target instanceof ScrollView) {
            return ((ScrollView) target).getScrollY() == 0;
        } else if (target instanceof ListView) {
            ListView listView = (ListView) target;
            if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                View topView = listView.getChildAt(0);
                return listView.getFirstVisiblePosition() == 0 && topView != null && topView.getTop() >= 0;
            }
        } else if (target instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) target;
            if (recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter.getItemCount() > 0) {
                    /**
                     * Check whether the first item is completely visible
                     */
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int firstVisibleItem = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                        return firstVisibleItem == 0;
                    } else if (lm instanceof StaggeredGridLayoutManager) {
                        int[] firstVisibleItems = ((StaggeredGridLayoutManager) lm).findFirstCompletelyVisibleItemPositions(null);
                        for (int i : firstVisibleItems) {
                            if (i == 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public void setMaxTranslation(int maxTranslation) {
        this.maxTranslation = maxTranslation;
    }

    /**
     * Called both while the finger pulls and on each frame of the return animation.
     */
    public interface OnTranslateListener {
        /**
         * Called with the current vertical translation of the view.
         */
        void onTranslate(float translation);
    }


}
