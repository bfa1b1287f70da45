/*
 * A ListView whose rows can be swiped away sideways. Once enableSwipeToDismiss is called, a row
 * dragged horizontally by more than a third of the list's width slides out and the
 * OnDismissCallback is told its position; a shorter drag springs back. An Undoable returned by the
 * callback is discarded at once (this list shows no undo bar).
 */
package com.pelteza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class EnhancedListView extends ListView {

    /**
     * Called only after the slide-out animation ends, with the position counted without header
     * rows.
     */
    public interface OnDismissCallback {
        /** The row at position was swiped away; may return an Undoable for the removal, or null. */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /**
     * The base discard does nothing; override it for work that must follow a removal, since
     * finishSwipe calls it as soon as onDismiss returns.
     */
    public static abstract class Undoable {
        public void discard() {
        }
    }

    /**
     * Set before enableSwipeToDismiss takes effect; while either is missing, touches go straight
     * to ListView.
     */
    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Position under the finger at ACTION_DOWN, counting header rows; reset on every new gesture.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Null when the gesture began off any data row (empty space, header or footer), which makes
     * the move and up branches ignore it.
     */
    private View downView;
    private boolean swiping;

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A drag must pass this many pixels sideways before it counts as a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || dismissCallback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                // The child index is the position minus the first visible position: position 7
                // with row 5 at the top gives child 2.
                downView = downPosition == INVALID_POSITION || downPosition < getHeaderViewsCount()
                        || downPosition >= getCount() - getFooterViewsCount()
                        ? null : getChildAt(downPosition - getFirstVisiblePosition());
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    break;
                }
                float dx = event.getX() - downX;
                // A swipe starts only once the drag passes the slop and is more horizontal than
                // vertical: dx 20 and dy 5 with a slop of 8 starts one, dx 20 and dy 30 leaves the
                // list to scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // Keeps parents from taking the gesture, and the cancel below makes ListView
                    // drop its own press or scroll state.
                    requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Fades linearly with distance: a drag of half the width leaves alpha 0.5, and
                    // a full width or more gives 0.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping && downView != null) {
                    float distance = event.getX() - downX;
                    // Only a lifted finger can dismiss; a cancel always springs back. With a 900
                    // px wide list the drag must exceed 300 px.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > getWidth() / 3f;
                    finishSwipe(downView, downPosition, dismiss, distance);
                    downView = null;
                    swiping = false;
                    return true;
                }
                // No swipe happened, so ListView handles the up as a normal tap or scroll end.
                downView = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void finishSwipe(final View view, final int position, boolean dismiss, float distance) {
        if (!dismiss) {
            view.animate().translationX(0).alpha(1f).setDuration(150).setListener(null);
            return;
        }
        view.animate().translationX(distance > 0 ? getWidth() : -getWidth()).alpha(0f).setDuration(150)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is reset before the callback because ListView reuses it for
                        // other rows; left translated and transparent, those rows would stay
                        // hidden.
                        view.setTranslationX(0);
                        view.setAlpha(1f);
                        Undoable undoable = dismissCallback.onDismiss(EnhancedListView.this, position - getHeaderViewsCount());
                        if (undoable != null) {
                            undoable.discard();
                        }
                    }
                });
    }
}
