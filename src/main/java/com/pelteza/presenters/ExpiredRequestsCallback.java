/*
 * Receives the ids of expired requests from ExpiredChecker, resets the presenter's expiredChecked
 * flag and posts a deletion event only when at least one id arrived.
 */
package com.pelteza.presenters;

import android.util.Log;

import com.pelteza.events.ExpiredRequestsDeletedEvent;
import com.pelteza.messages.ExpiredChecker;

import de.greenrobot.event.EventBus;

import java.util.List;

class ExpiredRequestsCallback implements ExpiredChecker.CheckListener {
    final AppGlobalPresenter presenter;

    ExpiredRequestsCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onExpiredRequests(List<Long> items) {
        // The flag is reset first, outside the try, so it clears even if posting the event throws.
        presenter.expiredChecked = false;
        try {
            if (items != null) {
                if (items.size() > 0) {
                    EventBus.getDefault().post(new ExpiredRequestsDeletedEvent(items));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("AppGlobalPresenter", "checkExpiredRequests() finished");
    }
}
