/*
 * Shows the inbox list of requests sent to the user in a RecyclerView, with an overlay empty-state
 * layout that holds a load-more button. onActivityCreated builds the adapter and the overlay, then
 * tells the callback the view is ready. Loads and appends go through getNoMessagesBitmap, which
 * fetches requests on a background task and then picks the list, a pagination message or an error
 * text. Event handlers patch single rows on the UI thread. The inbox request count from the app
 * settings drives both the empty-state text and the adapter's load-more state.
 */
package com.pelteza.messages;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteza.R;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.Utils;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.NewChatMessageEvent;
import com.pelteza.events.NewRequestEvent;
import com.pelteza.events.RequestDeletedEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.DetailsRequest;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.List;

public class MessagesInboxFragment extends MessagesBaseFragment implements MessagesView
{
    /**
     * Overlay inflated by addEmptyView; it stays null until then, so every path that shows or
     * hides it needs onActivityCreated to have run.
     */
    RelativeLayout emptyLayout;
    private TextView emptyTextView;

    /**
     * Fills the callback and listener fields straight on the instance rather than through
     * arguments, so they are null if the system re-creates the fragment.
     */
    public static MessagesInboxFragment newInstance(MessagesFragmentCallback callback, RequestsAdapter.LoadMoreButtonListener loadMoreListener)
    {
        MessagesInboxFragment fragment = new MessagesInboxFragment();
        fragment.callback = callback;
        fragment.loadMoreListener = loadMoreListener;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        adapter = new RequestsAdapter(getActivity(), 2, chatSelectedListener);
        adapter.setLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
        // Must come before onViewReady, because loads started by the callback end in code that
        // reads emptyLayout.
        addEmptyView();
        if (callback != null)
            callback.onViewReady();
    }

    @Override
    public void showNoMessages()
    {
        showError(Html.fromHtml(TX.getString(R.string.no_messages_found)));
    }

    @Override
    public void onRequestRemoved(long id, String msg)
    {
        // When the last row goes, a stored count above zero shows the pagination text, so the user
        // can load more; a count of zero shows the plain no-messages error.
        adapter.removeRequest(id);
        if (!adapter.hasRequests())
        {
            int count = getApp().getSettings().getInboxRequests();
            if (count==0)
            {
                showError(Html.fromHtml(TX.getString(R.string.no_messages_found)));
            }
            else
            {
                showEmptyMessage(count);
            }
        }
    }

    /**
     * Reloads the requests sent to the user from RequestsRepository, off the main thread, and
     * redraws the list and empty state once the task finishes.
     */
    public void getNoMessagesBitmap()
    {
        AsyncTask<Void, Void, List<DetailsRequest>> task = new AsyncTask<Void, Void, List<DetailsRequest>>()
        {
            @Override
            protected List<DetailsRequest> doInBackground(Void... params)
            {
                return loadRequestsInBackground(params);
            }

            @Override
            protected void onPostExecute(List<DetailsRequest> detailsRequests)
            {
                showLoadedRequests(detailsRequests);
            }

            protected List<DetailsRequest> loadRequestsInBackground(Void... params)
            {
                return RequestsRepository.getRequestsToMe();
            }

            protected void showLoadedRequests(List<DetailsRequest> detailsRequests)
            {
                // The task can finish after the fragment has been detached, and then there is no
                // activity whose views could be touched.
                if (getActivity() != null)
                {
                    // Empty-state path: a null result with no rows already shown.
                    if (detailsRequests == null && isListEmpty())
                    {
                        //no item, show no messages msg
                        int count = getApp().getSettings().getInboxRequests();
                        // For example, with a count of 3 the overlay says three more can be
                        // loaded; with 0 the overlay is hidden and the error text shows instead.
                        if (count>0)
                        {
                            showEmptyMessage(count);
                        }
                        else
                        {
                            showError(Html.fromHtml(TX.getString(R.string.inbox_user)));
                            emptyLayout.setVisibility(View.GONE);
                        }
                        listContainer.setVisibility(View.GONE);

                    }
                    else
                    {
                        adapter.updateRequests(detailsRequests);
                        // Waits for layout so that canScrollDown measures the new rows; the footer
                        // shows only when the list cannot scroll further down.
                        ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                boolean enabled = Utils.canScrollDown(recyclerView);
                                adapter.setFooterVisible(!enabled);
                                adapter.updateLoadMoreState(getApp().getSettings().getInboxRequests());
                            }
                        });
                        emptyLayout.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);
                    }
                }
            }
        };
        // From Honeycomb on, execute() runs tasks one at a time on a shared thread, so the thread
        // pool lets this load run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            task.execute();
        }
    }

    /**
     * Shows the overlay with the pagination text. For a count of 5, each "%s" becomes "5" and each
     * literal backslash-n pair becomes a real line break.
     */
    private void showEmptyMessage(int count)
    {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTextView.setText(TX.getString(R.string.inbox_pagination).replace("%s", String.valueOf(count)).replace("\\n","\n"));
    }

    @SuppressWarnings("unused")
    public void onEvent(UpdateEvent event)
    {
        final DetailsRequest request = event.getRequest();
        // An update without a request means a full reload; otherwise only a matching inbox row is
        // patched in place.
        if (request == null)
        {
            getNoMessagesBitmap();
        }
        else
        {
            if (request.isInbox())
            {
                // The adapter and views are changed on the UI thread, whichever thread delivered
                // the event.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.updateRequest(request, getApp().getSettings().getInboxRequests());
                        adapter.notifyDataSetChanged();
                        // Once a row exists, the footer and the empty overlay must not cover it.
                        if (adapter.hasRequests())
                        {
                            footer.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

    }

    @SuppressWarnings("unused")
    public void onEvent(RequestDeletedEvent event)
    {
        // Only silent deletions are handled here; other deletions reach the list through
        // onRequestRemoved.
        if (event.silent)
        {
            adapter.removeRequest(event.requestId);
            updateEmptyState();
        }
    }

    @Override
    public void onError(ApiError error)
    {

    }

    @Override
    public void onRequestsLoaded(List<DetailsRequest> items, boolean userBlocked)
    {
        // A null result with rows already on screen keeps them; a non-null result is ignored in
        // favor of a fresh repository load.
        if (items == null)
        {
            if (isListEmpty())
            {
                showNoMessages();
            }
        }
        else
        {
            getNoMessagesBitmap();
        }
    }

    @Override
    public void onRequestsAppended(List<DetailsRequest> response)
    {
        // An append also reloads the whole list from the repository, not just the page that was
        // received.
        getNoMessagesBitmap();
    }

    @Override
    public void onUserBlockedChanged(long id, boolean isBlocked, String userName, boolean isInbox)
    {
        adapter.setUserBlocked(id, isBlocked);
    }

    @Override
    public void onRequestUpdated(DetailsRequest details, boolean isInbox)
    {
        adapter.updateRequest(details, getApp().getSettings().getInboxRequests());
    }

    @SuppressWarnings("unused")
    public void onEvent(NewRequestEvent event)
    {
        final DetailsRequest request = event.getRequest();
        // Anything not marked as outbox counts as inbox here, so such requests are added to this
        // list.
        if (!request.isOutbox())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    footer.setVisibility(View.GONE);
                    adapter.updateRequest(request, getApp().getSettings().getInboxRequests());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @SuppressWarnings("all")
    private void addEmptyView()
    {
        // Without an activity there is no inflater, so the overlay is not built and emptyLayout
        // stays null.
        if (getActivity() == null)
            return;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout view = (RelativeLayout) getView();
        // Inflated with the fragment root as parent only to resolve layout params; it is attached
        // later by addView.
        emptyLayout = (RelativeLayout) inflater.inflate(R.layout.view_empty_layout_with_button, view, false);
        emptyTextView = (TextView) emptyLayout.findViewById(R.id.empty_text);
        final TextView loadMoreButton = (TextView) emptyLayout.findViewById(R.id.load_more_button);
        loadMoreButton.setText(TX.getString(R.string.load_more_requests_to_me));
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMoreListener.onLoadMoreClicked(loadMoreButton);
            }
        });
        // Wraps its content and sits centered over the list inside the RelativeLayout root.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        emptyLayout.setLayoutParams(lp);
        emptyLayout.setVisibility(View.GONE);
        view.addView(emptyLayout);
    }

    public void onEvent(final NewChatMessageEvent event)
    {
        // Only messages flagged for the inbox update this list; the adapter receives the inbox
        // count as well, so it can refresh its load-more state.
        if (event.inbox)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.onNewMessage(event.requestId, event.message, (event.timestamp), getApp().getSettings().getInboxRequests());
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
