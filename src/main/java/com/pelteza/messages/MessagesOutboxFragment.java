/*
 * Shows the user's outgoing requests in a list, filled from the local RequestsRepository rather
 * than from the lists the presenter passes in. Presenter callbacks through MessagesView and bus
 * events through the onEvent methods end either in a reload through loadRequests or in a direct
 * change to the adapter. When the list is empty, the stored outbox total decides what appears. A
 * non-zero total shows a centred panel with the count and a load-more button, and zero shows the
 * no-messages error. onActivityCreated must run before the other methods, since it creates the
 * adapter and the empty panel they rely on.
 */
package com.pelteza.messages;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.NewChatMessageEvent;
import com.pelteza.events.RequestDeletedEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.List;

public class MessagesOutboxFragment extends MessagesBaseFragment implements MessagesView {

    /**
     * Label inside the empty panel that shows how many outgoing requests exist; assigned in
     * addNoMessagesView.
     */
    private TextView countText;

    RelativeLayout emptyView;

    /**
     * Stores both listeners directly on the new instance; onActivityCreated later hands
     * loadMoreListener to the adapter, and the empty panel's button calls it too.
     */
    public static MessagesOutboxFragment newInstance(MessagesBaseFragment.MessagesFragmentCallback callback, RequestsAdapter.LoadMoreButtonListener loadMoreListener){
        MessagesOutboxFragment instance = new MessagesOutboxFragment();
        instance.callback = callback;
        instance.loadMoreListener = loadMoreListener;
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new RequestsAdapter(getActivity(), 1, chatSelectedListener);
        adapter.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
        // The empty panel is built before onViewReady, so any loading the callback starts already
        // finds emptyView and countText assigned.
        addNoMessagesView();
        if (callback != null) {
            callback.onViewReady();
        }
    }

    @Override
    public void showNoMessages() {
        showError(Html.fromHtml(TX.getString(2131427656)));
    }

    @Override
    public void onRequestRemoved(long requestId, String message) {
        adapter.removeRequest(requestId);
        if (!adapter.hasRequests()){
            int numChats = getApp().getSettings().getOutboxRequests();
            if (numChats == 0) {
                showError(Html.fromHtml(TX.getString(2131427656)));
            }else{
                showRequestCount(numChats);
            }
        }
    }

    /**
     * Fills the count label from a localized template: every "%s" becomes the count and every
     * literal backslash-n pair becomes a real line break, so for a count of 3 each "%s" turns into
     * "3".
     */
    private void showRequestCount(int numChats) {
        emptyView.setVisibility(View.VISIBLE);
        countText.setText(TX.getString(2131427449).replace("%s", String.valueOf(numChats)).replace("\\n", "\n"));
    }

    /**
     * Reads outgoing requests from the repository on a worker thread and applies them on the main
     * thread; presenter loads and appends both end up here.
     */
    public void loadRequests() {
        AsyncTask<Void, Void, List<DetailsRequest>> task = new AsyncTask<Void, Void, List<DetailsRequest>>() {

            @Override
            protected List<DetailsRequest> doInBackground(Void... params) {
                return RequestsRepository.getRequestsFromMe();
            }

            @Override
            protected void onPostExecute(List<DetailsRequest> requests) {
                // The task can finish after the fragment has been detached, and touching views or
                // getApp then is skipped.
                if (getActivity() != null) {
                    // A null result with an empty list falls back to the stored outbox total; a
                    // null result while rows are already shown leaves them as they are.
                    if (requests == null){
                        if (isListEmpty()){
                            int numChats = getApp().getSettings().getOutboxRequests();
                            if (numChats > 0) {
                                showRequestCount(numChats);
                            }else {
                                emptyView.setVisibility(View.GONE);
                                showError(Html.fromHtml(TX.getString(2131427656)));
                            }
                            listContainer.setVisibility(View.GONE);
                        }
                    }else {
                        adapter.updateRequests(requests);
                        // Waits for the next layout pass so the scroll extent includes the new
                        // rows: the footer is shown only when the list cannot scroll further down,
                        // that is when every row fits on screen.
                        ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                            @Override
                            public void run() {
                                boolean canScrollDown = Utils.canScrollDown(recyclerView);
                                adapter.setFooterVisible(!canScrollDown);
                                adapter.updateLoadMoreState(getApp().getSettings().getOutboxRequests());
                            }
                        });
                        listContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                          footer.setVisibility(View.GONE);
                    }
                }
            }
        };
        // From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool is chosen to
        // keep this read from queuing behind other tasks.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    private void addNoMessagesView(){

        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The fragment's root view is cast to RelativeLayout, so the fragment layout must use
            // one; this local hides the inherited listContainer field.
            RelativeLayout listContainer = (RelativeLayout) getView();
            // The root is passed only to resolve layout parameters and the view is not attached
            // here; addView below attaches it after its own centred parameters are set.
            emptyView = (RelativeLayout) inflater.inflate(R.layout.view_no_request, listContainer, false);
            countText = (TextView) emptyView.findViewById(R.id.request_count);

            final TextView loadMoreButton = (TextView) emptyView.findViewById(R.id.load_more_button);
            loadMoreButton.setText(TX.getString(2131427447));
            loadMoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadMoreListener.onLoadMoreClicked(loadMoreButton);

                }
            });

            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which centres the panel inside the root.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            emptyView.setLayoutParams(params);
            // Starts hidden until an empty state asks for it.
            emptyView.setVisibility(View.GONE);
            listContainer.addView(emptyView);
        }
    }

    public void onEvent(final UpdateEvent event) {
        final DetailsRequest request = event.getRequest();
        // An event without a request triggers a full reload; an event for an incoming request is
        // ignored here.
        if (request == null) {
            loadRequests();
        } else if(request.isOutbox()){
            // Posted to the UI thread because the event may be delivered on another thread; the
            // adapter gets the stored outbox total along with the request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.updateRequest(request, getApp().getSettings().getOutboxRequests());
                    adapter.notifyDataSetChanged();
                    if(adapter.hasRequests()) {
                        footer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void onEvent(final RequestDeletedEvent event) {
        if(event.silent) {

        }
    }

    @Override
    public void onError(ApiError error) {

    }

    @Override
    public void onRequestsLoaded(List<DetailsRequest> requests, boolean islastPage) {
        // The presenter calls this only after saving to the repository, so the passed list is not
        // used: a non-null list triggers a reread of outgoing requests, and null shows the
        // no-messages error only when nothing is listed.
        if(requests == null) {
            if (isListEmpty()) {
                showNoMessages();
            }
        } else {
            loadRequests();
        }
    }

    @Override
    public void onRequestsAppended(List<DetailsRequest> requests) {
        // Appends are handled by rereading the repository as well, which already holds the new
        // requests by the time this runs.
        loadRequests();
    }

    @Override
    public void onUserBlockedChanged(long id, boolean blocked, String message, boolean silent) {
        adapter.setUserBlocked(id, blocked);
    }

    @Override
    public void onRequestUpdated(DetailsRequest request, boolean silent) {
        adapter.updateRequest(request, getApp().getSettings().getOutboxRequests());
    }

    public void onEvent(final NewChatMessageEvent event) {
        // Only messages on outgoing requests are applied; the adapter receives the stored overall
        // request total.
        if (!event.inbox) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onNewMessage(event.requestId, event.message, event.timestamp, getApp().getSettings().getTotalRequests());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
