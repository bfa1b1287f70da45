/*
 * Base fragment that gives subclasses event-bus registration safe to repeat, access to the
 * application singleton and its global presenter, and toast helpers that tolerate a detached
 * fragment. showApiError decides which API errors reach the user and then delegates to the long
 * toast. isRefreshing, onRefresh and onDataChanged are no-op defaults for subclasses to override.
 */
package com.pelteza.fragments;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pelteza.R;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.localization.TX;
import com.pelteza.presenters.AppGlobalPresenter;

import de.greenrobot.event.EventBus;

public class MainBaseFragment extends Fragment {

    public boolean dataLoaded = false;

    public boolean isRefreshing(){
        return false;
    }

    /**
     * The isRegistered check makes repeated calls harmless, since EventBus throws when the same
     * subscriber registers twice.
     */
    protected void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this))
             EventBus.getDefault().register(this);
    }

    protected void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public CheckMateApp getApp() {
        return CheckMateApp.getInstance();
    }

    public AppGlobalPresenter getPresenter() {
        return CheckMateApp.getInstance().getGlobalPresenter();
    }

    protected void showShortToast(String message) {
        // getActivity is null once the fragment is detached, so the toast is skipped rather than
        // built without a context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLongToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    protected void showApiError(ApiError error) {
        // Server-unavailable and unsupported-version errors show nothing here; network errors get
        // a localized generic message and all others their own message.
        if (!error.isServerUnavailable() && !error.isUnsupportedVersion()) {

            // Any exception while building or showing the toast is printed and swallowed, so error
            // display never crashes the caller.
            try {
                showLongToast(error.isNetworkError() ? TX.getString(R.string.network_error) : error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void onRefresh() {
    }
    public void onDataChanged() {
    }
}
