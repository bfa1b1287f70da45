// Stand-in for recyclerview-animators 2.x's jp.wasabeef.recyclerview.animators.BaseItemAnimator (2.x
// is not served by any registry; the served 4.x is built on AndroidX). An item animator for the
// support RecyclerView whose subclasses say how an item is prepared for, and animated on, adding
// and removing; moves and changes are not animated. The subclass's animation listener reports the
// start and end (dispatchAdd/RemoveStarting, dispatchAdd/RemoveFinished); an animation that is
// ended before it reported is finished here.
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAnimator extends SimpleItemAnimator {
    protected Interpolator mInterpolator = new LinearInterpolator();

    private final List<ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<ViewHolder> removeAnimations = new ArrayList<>();
    private final List<ViewHolder> addAnimations = new ArrayList<>();

    /** Puts an item that is about to be added into its starting look. */
    protected abstract void preAnimateAddImpl(ViewHolder holder);

    /** Starts the remove animation of an item. */
    protected abstract void animateRemoveImpl(ViewHolder holder);

    /** Starts the add animation of an item. */
    protected abstract void animateAddImpl(ViewHolder holder);

    /** The delay before an item's remove animation: none. */
    protected long getRemoveDelay(ViewHolder holder) {
        return 0;
    }

    @Override
    public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(ViewHolder oldHolder, ViewHolder newHolder, int fromLeft, int fromTop,
                                 int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        List<ViewHolder> removals = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        for (ViewHolder holder : removals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        List<ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        for (ViewHolder holder : additions) {
            addAnimations.add(holder);
            animateAddImpl(holder);
        }
    }

    @Override
    public void endAnimation(ViewHolder holder) {
        View view = holder.itemView;
        // a running animation ends through its listener, which reports it finished
        ViewCompat.animate(view).cancel();
        if (pendingRemovals.remove(holder) || removeAnimations.contains(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder) || addAnimations.contains(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
    }

    @Override
    public void endAnimations() {
        List<ViewHolder> all = new ArrayList<>(pendingRemovals);
        all.addAll(pendingAdditions);
        all.addAll(removeAnimations);
        all.addAll(addAnimations);
        for (ViewHolder holder : all) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty();
    }

    @Override
    public void onRemoveFinished(ViewHolder holder) {
        removeAnimations.remove(holder);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void onAddFinished(ViewHolder holder) {
        addAnimations.remove(holder);
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setTranslationY(view, 0);
    }

    /** Listener of the animators in this package: reports start and end, restores the view. */
    static class ItemListener implements ViewPropertyAnimatorListener {
        private final BaseItemAnimator animator;
        private final ViewHolder holder;
        private final boolean remove;

        ItemListener(BaseItemAnimator animator, ViewHolder holder, boolean remove) {
            this.animator = animator;
            this.holder = holder;
            this.remove = remove;
        }

        @Override
        public void onAnimationStart(View view) {
            if (remove) {
                animator.dispatchRemoveStarting(holder);
            } else {
                animator.dispatchAddStarting(holder);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            clear(view);
            if (remove) {
                animator.dispatchRemoveFinished(holder);
            } else {
                animator.dispatchAddFinished(holder);
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            clear(view);
        }
    }
}
