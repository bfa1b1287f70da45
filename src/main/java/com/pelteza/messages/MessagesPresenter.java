/*
 * Coordinates the inbox, outbox and search lists with the server API, the local RequestsRepository
 * and the counters kept in app settings. Server results are written to the settings and the
 * repository first, and only then passed to the views, which may read them back. loadingPage and
 * loadingNew allow at most one page load and one new-request fetch at a time. Block and unblock
 * change the views before the server answers and undo the change on error, while close, open and
 * delete wait for the server. setViews must be called before any load or action, because several
 * callbacks use all three views directly.
 */
package com.pelteza.messages;

import android.util.Log;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.PagingRequest;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.BlockUserResponse;
import com.pelteza.api.response.CloseChatResponse;
import com.pelteza.api.response.DeleteRequestResponse;
import com.pelteza.api.response.GetInboxResponse;
import com.pelteza.api.response.RequestsNewResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.RequestsRepository;
import com.pelteza.gcm.PushUtils;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;
import com.pelteza.presenters.BasePresenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessagesPresenter extends BasePresenter {

    /**
     * Set while a page request is running; cleared on error, when no page is left, or after the
     * saved results have been passed to the views.
     */
    boolean loadingPage = false;
    /**
     * Same guard for loadNewRequests, cleared when the fetch finishes or fails.
     */
    boolean loadingNew;

    PagingRequest paging = new PagingRequest();

    MessagesView inboxView;
    MessagesView outboxView;
    MessagesView searchView;

    /**
     * True when the stored request total is non-zero; recomputed by refreshSettings.
     */
    private boolean fullMode;
    private Calendar calendar = Calendar.getInstance();


    /**
     * Starts from settings and is overwritten by the page size in each server response.
     */
    int requestsPerPage;
    /**
     * Starts from the stored flag and becomes true after any non-empty page has been saved.
     */
    boolean allRequestsLoaded;

    /** The requests of the page loaded last; empty until one is loaded. */
    private List<DetailsRequest> requests = new ArrayList<>();

    public void setViews(MessagesView inboxView, MessagesView outboxView, MessagesView searchView){
        this.inboxView = inboxView;
        this.outboxView = outboxView;
        this.searchView = searchView;
    }

    /**
     * Seeds its state from settings, so a presenter created after an earlier load starts with that
     * load's totals and page size.
     */
    public MessagesPresenter(){
        fullMode = getApp().getSettings().getTotalRequests() != 0;
        requestsPerPage = getApp().getSettings().getRequestsPageSize();
        allRequestsLoaded = getApp().getSettings().isAllRequestsLoaded();
    }

    /**
     * Rereads the total and the page size after the settings changed elsewhere; allRequestsLoaded
     * is left as it is.
     */
    public void refreshSettings() {
        Log.e("MessagesPresenter", "setFullMode was called");
        fullMode = getApp().getSettings().getTotalRequests() != 0;
        requestsPerPage = getApp().getSettings().getRequestsPageSize();
    }

    public void setRequestsPerPage(int requestsPerPage) {
        this.requestsPerPage = requestsPerPage;
    }

    /**
     * page is an item offset turned into a page index: with 20 per page, 40 and 45 both give page
     * 2 because integer division drops the rest. A page of 0, or a page size of 0, restarts at
     * page 0.
     */
    public void loadRequests(int page){
        Log.v("MessagesPresenter", "loadRequests() was called");
        if (loadingPage == false) {
            loadingPage = true;
            if (page != 0 && requestsPerPage != 0) {
                int currentPage = page / requestsPerPage;
                paging.setCurrentPage(currentPage);
            } else {
                paging.setCurrentPage(0);
            }
            // When paging reports no further page, the guard is released at once and no view is
            // called.
            if (paging.hasMore() == false) {
                loadingPage = false;
            } else {
                getApi().loadInbox(paging.getNextPage(), new BaseCallback<GetInboxResponse>() {
                    @Override
                    public void onResult(GetInboxResponse GetInboxResponse) {
                         // The totals and the page size are stored before handleRequests, so views
                         // that read the settings, such as the outbox count, see the new values.
                         final CheckMateApp app = getApp();
                        app.getSettings().setTotalRequests(GetInboxResponse.totalRequests);
                        app.getSettings().setRequestsPageSize(GetInboxResponse.requestsPerPage);
                        app.getSettings().setOutboxRequests(GetInboxResponse.totalOutgoingRequests);
                        app.getSettings().setInboxRequests(GetInboxResponse.totalIncomingRequests);
                        requestsPerPage = GetInboxResponse.requestsPerPage;
                        // The server's page number and page count replace the locally computed
                        // index, so the next hasMore and getNextPage calls use them.
                        paging.setCurrentPage(GetInboxResponse.pageCurrent);
                        paging.setTotalPages(GetInboxResponse.pagesTotal);
                        handleRequests(app, GetInboxResponse.requests, GetInboxResponse.islastPage());
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Load errors are shown only through the inbox view.
                        if (inboxView != null) {
                            inboxView.onError(error);

                        }
                        loadingPage = false;
                    }
                });
            }
        }
    }

    /**
     * Non-empty results are kept as the last page, saved in the background, and passed to all
     * three views once saving has finished. The same list goes to each view. Null or empty results
     * skip saving, and each view gets null instead.
     */
    public void handleRequests(final CheckMateApp app, final List<DetailsRequest> requests, final boolean islastPage) {
        if (requests != null && requests.size() != 0) {
            this.requests = requests;
            RequestsRepository.saveRequestsAsync(app, requests,  new RequestsRepository.OnSaveListener() {
                @Override
                public void onSaved() {
                    try {
                        // Remember that all requests have been loaded.
                        allRequestsLoaded = true;
                        app.getSettings().putBoolean("all_requests_loaded", true);
                        if (inboxView != null) {
                            inboxView.onRequestsLoaded(requests, islastPage);
                            outboxView.onRequestsLoaded(requests, islastPage);
                            searchView.onRequestsLoaded(requests, islastPage);
                        }
                        loadingPage = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            inboxView.onRequestsLoaded(null, islastPage);
            outboxView.onRequestsLoaded(null, islastPage);
            searchView.onRequestsLoaded(null, islastPage);
            loadingPage = false;
        }
    }

    public List<DetailsRequest> getRequests() {
        return requests;
    }

    public boolean isFullMode() {
        return fullMode;
    }

    public Calendar getCalendar() {
        return calendar;
    }


    public boolean isAllRequestsLoaded() {
        return allRequestsLoaded;
    }

    /**
     * Fetches requests newer than the stored ones; the counters are stored first, and the badge is
     * refreshed whether or not new results came back.
     */
    public void loadNewRequests() {
        if (loadingNew == false) {
            loadingNew = true;
            getApi().getNewRequests(new BaseCallback<RequestsNewResponse>() {
                @Override
                public void onResult(RequestsNewResponse r) {
                    setRequestsPerPage(r.requestsPerPage);
                    getApp().getSettings().setTotalRequests(r.totalRequests);
                    getApp().getSettings().setRequestsPageSize(r.requestsPerPage);
                    getApp().getSettings().setInboxRequests(r.totalIncomingRequests);
                    getApp().getSettings().setOutboxRequests(r.totalOutgoingRequests);
                    if (r.hasResults() == false) {
                        getApp().updateBadgeCount();
                        loadingNew = false;
                    } else {
                        final List<DetailsRequest> requests = r.requests;
                        // Views learn of the appended requests only after the save, because the
                        // outbox view rereads the repository.
                        RequestsRepository.saveRequestsAsync(getApp(), requests, new RequestsRepository.OnSaveListener() {
                            @Override
                            public void onSaved() {
                                try {
                                    getApp().updateBadgeCount();
                                    if (inboxView != null) {
                                        inboxView.onRequestsAppended(requests);
                                        outboxView.onRequestsAppended(requests);
                                        searchView.onRequestsAppended(requests);
                                    }
                                    loadingNew = false;
                                }catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                }

                @Override
                public void onError(ApiError e) {
                    // Errors are reported through the inbox view and release the guard, so a later
                    // call can retry.
                    inboxView.onError(e);
                    loadingNew = false;
                }
            });
        }
    }

    /**
     * Waits for the server; on a confirmed delete it removes the request, its messages and its
     * push entries locally and refreshes notifications before the counters change.
     */
    public void deleteRequest(final DetailsRequest request, final String userName) {
        getApi().deleteRequest(request.id, new BaseCallback<DeleteRequestResponse>() {
            @Override
            public void onResult(DeleteRequestResponse response) {
                if (response.deleted) {

                    RequestsRepository.deleteRequest(getDatabase(), response.id);
                    Message.deleteByRequestId(getDatabase(), response.id);
                    PushMessage.deleteByRequestId(response.id, getDatabase());

                    PushUtils.refreshNotifications(getApp(), getDatabase());

                    // The counter for the request's side and the total each drop by one: an outbox
                    // request with outbox 3 and total 10 leaves 2 and 9.
                    if (request.isInbox()) {
                        int inbox = getApp().getSettings().getInboxRequests();
                        getApp().getSettings().setInboxRequests(inbox - 1);
                    } else {
                        int outbox = getApp().getSettings().getOutboxRequests();
                        getApp().getSettings().setOutboxRequests(outbox - 1);
                    }
                    int newTotal = getApp().getSettings().getTotalRequests() - 1;
                    getApp().getSettings().setTotalRequests(newTotal);
                    searchView.onRequestRemoved(response.id, userName);
                    outboxView.onRequestRemoved(response.id, userName);
                    inboxView.onRequestRemoved(response.id, userName);
                }
                // The badge is refreshed even when the server reports no deletion.
                getApp().updateBadgeCount();
            }

            @Override
            public void onError(ApiError error) {
                inboxView.onError(error);
            }
        });
    }

    /**
     * Stores the blocked flag first, then tells the inbox, search and outbox views.
     */
    public void setUserBlocked(long requestId, boolean isUserBlocked, String userName, boolean silent) {
        RequestsRepository.updateUserBlocked(getDatabase(), requestId, isUserBlocked);
        inboxView.onUserBlockedChanged(requestId, isUserBlocked, userName, silent);
        searchView.onUserBlockedChanged(requestId, isUserBlocked, userName, silent);
        outboxView.onUserBlockedChanged(requestId, isUserBlocked, userName, silent);
    }

    /**
     * Shows the user as unblocked before the server replies; the reply's id and flag are then
     * applied with silent set to true.
     */
    public void unblockUser(final long requestId, final String displayName) {
        setUserBlocked(requestId, false, displayName, false);
        getApi().unblockUser(requestId, new BaseCallback<BlockUserResponse>() {
            @Override
            public void onResult(BlockUserResponse response) {
                setUserBlocked(response.id, response.userBlocked, displayName, true);
            }

            @Override
            public void onError(ApiError error) {
                // Network error: report it and restore the blocked state
                if (error.isNetworkError()) {
                    inboxView.onError(error);
                    setUserBlocked(requestId, true, displayName, false);
                }
                // The user is already unblocked, so keep the request shown as unblocked.
                else if(error.isUserAlreadyUnblocked()) {
                    setUserBlocked(requestId, false, displayName, false);
                }
                else {
                    inboxView.onError(error);
                    setUserBlocked(requestId, true, displayName, false);
                }
            }
        });
    }

    /**
     * Same pattern as unblockUser: the user appears blocked at once, the server result is applied
     * silently, and any error is reported and reverted to unblocked.
     */
    public void blockUser(final long requestId, final String displayName) {
        setUserBlocked(requestId, true, displayName, false);
        getApi().blockUser(requestId, new BaseCallback<BlockUserResponse>() {
            @Override
            public void onResult(BlockUserResponse response) {
                setUserBlocked(response.id, response.userBlocked, displayName, true);
            }

            @Override
            public void onError(ApiError error) {
                inboxView.onError(error);
                setUserBlocked(requestId, false, displayName, false);
            }
        });
    }

    /**
     * Only a reply that says closed updates the request in memory and storage, and the views then
     * get silent as true. On error, the views get the unchanged request with silent false.
     */
    public void closeChat(final DetailsRequest request) {
        getApi().closeChat(request.id, new BaseCallback<CloseChatResponse>() {
            @Override
            public void onResult(CloseChatResponse updated) {
                if(updated.closed) {
                    request.closed = true;
                    request.closedBy = updated.closedBy;
                    RequestsRepository.insertRequest(request, getDatabase());
                    inboxView.onRequestUpdated(request, updated.closed);
                    outboxView.onRequestUpdated(request, updated.closed);
                    searchView.onRequestUpdated(request, updated.closed);
                }
            }

            @Override
            public void onError(ApiError error) {
                inboxView.onError(error);
                inboxView.onRequestUpdated(request, false);
                outboxView.onRequestUpdated(request, false);
                searchView.onRequestUpdated(request, false);

            }
        });
    }

    /**
     * Reopens through closeConversation; a reply with closed false marks the request open, saves
     * it and sends it to all views.
     */
    public void openChat(final DetailsRequest request) {
        getApi().closeConversation(request.id, new BaseCallback<CloseChatResponse>() {
            @Override
            public void onResult(CloseChatResponse closeChatResponse) {
                if (closeChatResponse.closed == false) {
                    // Save new value to database
                    request.closed = false;
                    RequestsRepository.insertRequest(request, getDatabase());

                    // Send unclosed request to views
                    inboxView.onRequestUpdated(request, false);
                    outboxView.onRequestUpdated(request, false);
                    searchView.onRequestUpdated(request, false);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Only 400 errors are handled; errors with any other status leave storage and
                // views untouched.
                if(error.getStatusCode() == 400) {
                    // If the chat is already open, set only that chat to unclosed
                    if (error.getCode().equals("CHAT_IS_ALREADY_OPENED")) {
                        // The stored copy is the one saved as open, while the views still receive
                        // the request object that was passed in.
                        DetailsRequest r = RequestsRepository.getRequestById(getDatabase(), request.id);
                        if(r != null) {
                            r.closed = false;
                            RequestsRepository.insertRequest(r, getDatabase());
                        }
                        inboxView.onRequestUpdated(request, false);
                        outboxView.onRequestUpdated(request, false);
                        searchView.onRequestUpdated(request, false);
                    } else {
                        // Any other 400 error passes the request unchanged to the views with
                        // silent set to true.
                        inboxView.onRequestUpdated(request, true);
                        outboxView.onRequestUpdated(request, true);
                        searchView.onRequestUpdated(request, true);
                     }
                }
            }
        });
    }

}
