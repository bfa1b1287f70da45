package com.pelteza.fragments;

import android.support.v4.app.Fragment;

import com.pelteza.app.CheckMateApp;

import de.greenrobot.event.EventBus;

/** Base of the app's list fragments: knows the application and registers itself for events. */
public class CheckMateFragment extends Fragment {

    protected CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Shows or hides the fragment's empty state after its list changed; fragments with a list override it. */
    protected void updateEmptyState() {
    }
}
