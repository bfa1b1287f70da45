/*
 * The loading animation of the My Network tab. While the network's professions arrive it shows,
 * one after another, the titles of the categories being searched together with a counter of the
 * specialists found, which climbs towards the total. When every category has been shown and the
 * counter has reached the total, the listener hears that the sequence finished; if the screen
 * has still not stopped the loader a while later, the listener hears of a timeout so that it can
 * show whatever has been loaded. stop ends the animation and any pending timeout.
 */
package com.pelteza.controls;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.models.Category;

import java.util.ArrayList;
import java.util.List;

public class MyNetworkLoader {
    /** Milliseconds each category title stays on screen. */
    private static final int STEP_DURATION = 400;
    /** Milliseconds after the end of the sequence before a timeout is reported. */
    private static final int TIMEOUT = 5000;

    public interface OnAnimationEndListener {
        void onSequenceFinished();

        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView countText;
    private final TextView categoryText;
    private OnAnimationEndListener listener;

    private List<Category> categories = new ArrayList<>();
    private int totalCount;
    private int shownCount;
    private int step;
    private boolean started;
    private boolean finished;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            nextStep();
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    public MyNetworkLoader(View root, int totalCount) {
        countText = (TextView) root.findViewById(R.id.categoryCount);
        categoryText = (TextView) root.findViewById(R.id.category_text);
        this.totalCount = totalCount;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    public void setCategories(List<Category> categories, int totalCount) {
        this.categories = categories != null ? categories : new ArrayList<Category>();
        this.totalCount = totalCount;
    }

    /** The number of specialists found so far; the counter climbs to it. */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        if (finished) {
            showCount(totalCount);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void start() {
        handler.removeCallbacks(stepTask);
        handler.removeCallbacks(timeoutTask);
        started = true;
        finished = false;
        step = 0;
        shownCount = 0;
        showCount(0);
        handler.post(stepTask);
    }

    public void stop() {
        handler.removeCallbacks(stepTask);
        handler.removeCallbacks(timeoutTask);
        if (started) {
            finished = true;
        }
    }

    final void nextStep() {
        int steps = Math.max(1, categories.size());
        if (step < categories.size() && categoryText != null) {
            categoryText.setText(categories.get(step).title);
        }
        step++;
        shownCount = (int) ((long) totalCount * Math.min(step, steps) / steps);
        showCount(shownCount);
        if (step < steps) {
            handler.postDelayed(stepTask, STEP_DURATION);
        } else {
            finished = true;
            // posted first, so that a listener that stops the loader also cancels the timeout
            handler.postDelayed(timeoutTask, TIMEOUT);
            if (listener != null) {
                listener.onSequenceFinished();
            }
        }
    }

    private void showCount(int count) {
        if (countText != null) {
            countText.setText(String.valueOf(count));
        }
    }
}
