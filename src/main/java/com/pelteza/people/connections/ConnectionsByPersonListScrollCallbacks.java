/*
 * Feeds connection list scroll positions into the activity's header update, except while the
 * header is expanded or animating, when the animation listeners drive the header views; down and
 * up/cancel events are not used.
 */
package com.pelteza.people.connections;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

class ConnectionsByPersonListScrollCallbacks implements ObservableScrollViewCallbacks {
    final ConnectionsByPersonActivity activity;

    ConnectionsByPersonListScrollCallbacks(ConnectionsByPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (!this.activity.isClosing && !this.activity.expanded) {
            this.activity.updateHeader(scrollY);
        }

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
