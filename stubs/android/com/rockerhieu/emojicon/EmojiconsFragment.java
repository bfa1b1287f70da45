// Stand-in for emojicon's com.rockerhieu.emojicon.EmojiconsFragment (not served by any registry).
// The app builds its own picker (EmojiDialogFragment) and uses only two nested types from here: the
// backspace listener and the touch listener that repeats a click while the key is held.
package com.rockerhieu.emojicon;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        /** The backspace key was pressed. */
        void a(View view);
    }

    /**
     * Clicks once when the view is touched, again after initialInterval ms and then every
     * normalInterval ms until the touch ends.
     */
    public static class RepeatListener implements View.OnTouchListener {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;
        private View downView;

        private final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                if (downView == null) {
                    return;
                }
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downView = view;
                    handler.removeCallbacks(repeat);
                    handler.postDelayed(repeat, initialInterval);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(repeat);
                    downView = null;
                    return true;
            }
            return false;
        }
    }
}
