/*
 * Shows the list of all requests on top of the base fragment's views. After the activity is
 * created, it adds an empty overlay with a load-more link, creates the RequestsAdapter and tells
 * the callback the view is ready. Data arrives from background repository fetches, from event-bus
 * events handed to the UI thread through small Runnables, and from filter callbacks made by the
 * adapter. While not every request is loaded locally, an empty filter result shows the overlay
 * asking the user to load more, not the plain empty text. Footer updates that depend on
 * scrollability wait for a layout pass, so they measure the current rows.
 */
package com.pelteza.messages;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.events.NewChatMessageEvent;
import com.pelteza.events.NewRequestEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

public class MessagesAllFragment extends MessagesBaseFragment implements
        MessagesView, RequestsAdapter.FilterListener {
    /**
     * Cleared by refreshData once the adapter holds as many requests as the settings' total. From
     * then on, onFilterEmpty shows the plain empty text instead of the load-more overlay.
     */
    private boolean initialLoad = true;
    /**
     * Inflated by createEmptyView. It stays null if no activity was attached at that point.
     */
    private RelativeLayout emptyView;
    private TextView emptyMessage;

    /**
     * Sets the callback and load-more listener as fields. onActivityCreated later passes the
     * listener to the adapter and calls the callback.
     */
    public static MessagesAllFragment newInstance(MessagesFragmentCallback callback, RequestsAdapter.LoadMoreButtonListener listener) {
        MessagesAllFragment fragment = new MessagesAllFragment();
        fragment.callback = callback;
        fragment.loadMoreListener = listener;
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base call runs setupViews, which assigns recyclerView, emptyText, footer and
        // listContainer. The code below uses all of them.
        super.onActivityCreated(savedInstanceState);

        createEmptyView();

        adapter = new RequestsAdapter(getActivity(), 0, chatSelectedListener);
        adapter.setFilterListener(this);
        adapter.setLoadMoreListener(loadMoreListener);

        recyclerView.setAdapter(adapter);

        emptyText.setText(TX.getString(R.string.No_sent_requests));
        // Signals that the adapter is attached and the fragment can take data.
        if (callback != null){
            callback.onViewReady();
        }
    }

    /**
     * The layout is inflated against the root with attachToRoot false, then given its own params
     * and added by hand. It is centered horizontally, 120 dp from the top, and starts hidden. The
     * cast assumes the fragment's root view is a RelativeLayout.
     */
    private void createEmptyView() {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            RelativeLayout frameLayout = (RelativeLayout) getView();

            emptyView = (RelativeLayout) inflater.inflate(R.layout.empty_messages_view, frameLayout, false);

            emptyMessage = (TextView) emptyView.findViewById(R.id.emptyMessage);
            // The localized text may contain literal backslash-n sequences. These are turned into
            // real line breaks.
            emptyMessage.setText(TX.getString(R.string.Empty_initial_message).replace("\\n", "\n"));

            TextView moreTextView = (TextView) emptyView.findViewById(R.id.moreText);
            CircularProgressView progressView = (CircularProgressView) emptyView.findViewById(R.id.progressView);

            moreTextView.setText(TX.getString(R.string.Load_more));
            moreTextView.setOnClickListener(new EmptyViewClickListener(this, moreTextView, progressView));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, Utils.dpToPx(getActivity(), 120), 0, 0);

            emptyView.setLayoutParams(params);
            emptyView.setVisibility(View.GONE);

            frameLayout.addView(emptyView);
        }
    }

    /**
     * Replaces the adapter's rows, then lets refreshData hide the overlay or end the initial-load
     * phase.
     */
    public void onRequestsLoaded(List<DetailsRequest> requests) {
        adapter.updateRequests(requests);
        refreshData(false);
    }

    @Override
    public void onRequestRemoved(long requestId, String requestName) {
        // If this was the last request, the footer shows the no-messages text. The confirmation
        // then replaces %s in the template with the request's name, and the host is cast to
        // CheckMateActivity to show it.
        adapter.removeRequest(requestId);
        if (!adapter.hasRequests()) {
            showError(Html.fromHtml(TX.getString(R.string.You_dont_have_messages_yet)));
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            String message = TX.getString(R.string.request_deleted).
                    replace("%s", requestName);
            ((CheckMateActivity)activity).showMessage(message);
        }
    }

    @Override
    public void onUserBlockedChanged(long requestId, boolean blocked, String requestName, boolean showMessage) {
        // The adapter is updated every time. The confirmation shows only when showMessage is true
        // and an activity is attached.
        adapter.setUserBlocked(requestId, blocked);

        if (showMessage) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String template = blocked ? TX.getString(R.string.request_blocked)
                        : TX.getString(R.string.request_unblocked);
                String message = template.replace("%s", requestName);
                ((CheckMateActivity) activity).showMessage(message);
            }
        }
    }

    @Override
    public void onRequestUpdated(DetailsRequest request, boolean unmuted) {
        // The adapter is updated before any message is shown, so the row changes even when no
        // activity is attached or userInfo is null.
        adapter.updateRequest(request, getApp().getSettings().getTotalRequests());

        FragmentActivity activity = getActivity();
        if (activity != null && request.userInfo != null) {
            // A stored contact name is used only when the user was not found in contacts and the
            // name is non-empty. Otherwise the display name comes from Utils using the app's
            // country code.
            String requestName = !request.userInfo.foundInContacts && !TextUtils.isEmpty(request.userInfo.contactName)
                    ? request.userInfo.contactName
                    : Utils.getRequestDisplayName(activity, getApp().getCountryCode(), request);

            // unmuted true picks the unmuted template and false picks the muted one. Either way,
            // %s becomes the chosen name.
            String template = unmuted ? TX.getString(R.string.request_unmuted)
                    : TX.getString(R.string.request_muted);
            String message = template.replace("%s", requestName);
            ((CheckMateActivity) activity).showMessage(message);
        }
    }

    @Override
    public void showList() {
        listContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoMessages() {
        showError(Html.fromHtml(TX.getString(R.string.There_is_no_requests_yet)));
    }

    @Override
    public void onError(ApiError error) {
    }

    @Override
    public void onRequestsLoaded(List<DetailsRequest> requests, boolean showMessages) {
        // A null result shows the no-requests footer only when the list has no rows, so existing
        // rows stay on screen. A non-null result replaces the rows and recomputes load-more from
        // the total count.
        if (requests == null) {
            if (isListEmpty()) {
                showNoMessages();
            }
        } else {
            listContainer.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);

            adapter.updateRequests(requests);
            adapter.updateLoadMoreState(getApp().getSettings().getTotalRequests());
        }
    }

    @Override
    public void onRequestsAppended(List<DetailsRequest> requests) {
        // The appended list itself is not used; all active requests are fetched again from the
        // repository.
        loadRequests();
    }

    public void loadRequests() {
        // THREAD_POOL_EXECUTOR runs the fetch in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new FetchRequestsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshList() {
        // Does nothing while the adapter is still null.
        if (adapter != null) {
            adapter.clearFilter();
        }
    }

    /**
     * Receives FetchRequestsTask results. For a null result with an empty list: if settings report
     * a total of, say, 5, the overlay says 5 requests exist. A total of 0 shows the no-requests
     * footer and hides the overlay. A non-null result replaces the rows, and FooterStateRunnable
     * waits for the next layout so scrollability reflects them.
     */
    final void onRequestsFetched(List<DetailsRequest> requests) {
        if (requests == null) {
            if (isListEmpty()) {
                int count = getApp().getSettings().getTotalRequests();
                if (count > 0) {
                    showEmptyCount(count);
                } else {
                    showError(Html.fromHtml(TX.getString(R.string.There_is_no_requests_yet)));
                    emptyView.setVisibility(View.GONE);
                }

                listContainer.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        } else {
            adapter.updateRequests(requests);

            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new FooterStateRunnable(this));

            listContainer.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Example: count 12 replaces %s with "12", and literal backslash-n sequences become line
     * breaks.
     */
    private void showEmptyCount(int count) {
        emptyView.setVisibility(View.VISIBLE);
        emptyMessage.setText(TX.getString(R.string.Empty_message).replace("%s", String.valueOf(count)).
                replace("\\n", "\n"));
    }

    /**
     * Event-bus handler. Like the two below, it hands its work to a Runnable on the UI thread,
     * because the adapter and views may only be changed there.
     */
    public void onEvent(UpdateEvent updateEvent) {
        DetailsRequest request = updateEvent.getRequest();
        Log.v("MessagesAllFragment", "Updating request with " + request.msgNew + " messages");

        getActivity().runOnUiThread(new RequestUpdateRunnable(this, request));
    }

    public void onEvent(NewChatMessageEvent t) {
        getActivity().runOnUiThread(new ChatMessageRunnable(this, t));
    }

    public void onEvent(NewRequestEvent t) {
        DetailsRequest request = t.getRequest();
        getActivity().runOnUiThread(new NewRequestRunnable(this, request));
    }

    public void setSearchQuery(String query, boolean showKeyboard) {
        searchQuery = query;
        // The footer visibility is read right after filtering, without waiting for a layout pass.
        adapter.filter(query);
        adapter.setFooterVisible(!Utils.canScrollDown(recyclerView));
    }

    @Override
    public void onFilterResults() {
        emptyText.setVisibility(View.GONE);
        if (initialLoad) {
            refreshData(false);
        }
    }

    @Override
    public void onFilterEmpty() {
        // During the initial phase, refreshData(true) shows the load-more overlay, or the plain
        // empty text if all requests turn out to be loaded. After that phase, the overlay and
        // footer are hidden. The window switches to adjust-resize and the plain empty text shows.
        if (initialLoad) {
            refreshData(true);
        } else {
            emptyView.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterCleared() {
        // Resets the query and hides both empty indicators. The footer returns only when the
        // adapter has no requests.
        searchQuery = null;

        emptyText.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        adapter.updateLoadMoreState(getApp().getSettings().getTotalRequests());
        if (isListEmpty()) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example with a total of 20: an adapter count of 20 ends initialLoad, and 15 takes the else
     * branch. With showEmptyFilter true, that branch shows the overlay; with false, it hides it
     * and recomputes load-more.
     */
    private void refreshData(boolean showEmptyFilter) {
        // Once every request is loaded locally, the initial "load more" prompt is no longer needed
        if (adapter.getAllCount() == CheckMateApp.getInstance().getSettings().getTotalRequests()) {
            initialLoad = false;
            emptyView.setVisibility(View.GONE);
            if (showEmptyFilter) {
                // Posting defers the reset until the text view's queued work has run.
                emptyText.post(new ResetEmptyTextRunnable(this));
            }
        } else {
            if (showEmptyFilter) {
                emptyMessage.setText(TX.getString(R.string.Empty_initial_message).replace("\\n", "\n"));
                emptyView.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                adapter.updateLoadMoreState(getApp().getSettings().getTotalRequests());
            }
        }
    }

    public void onRefreshToggled(boolean started) {
        // The filter is cleared only when a refresh ends (started false). The load-more state is
        // recomputed in both cases.
        if (!started) {
            refreshList();
        }
        adapter.updateLoadMoreState(getApp().getSettings().getTotalRequests());
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        // Any exception from the footer update is printed so the keyboard callback does not throw.
        try {
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        try {
            scrollToBottom();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not scroll. After the next layout pass, FooterUpdateRunnable sets the footer's
     * visibility from whether the list can still scroll down.
     */
    private void scrollToBottom() {
        ScrollUtils.addOnGlobalLayoutListener(recyclerView, new FooterUpdateRunnable(this));
    }
}
