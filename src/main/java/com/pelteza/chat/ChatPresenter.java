/*
 * Drives one chat conversation: it holds the current DetailsRequest, calls the remote API for
 * details, messages, reviews, phone checks, closing and blocking, and reports each outcome to a
 * ChatView. Outgoing messages pass through sendMessage and sendOrQueue, where the sending flag and
 * sendQueue make a message that arrives while another is in flight wait its turn. Each successful
 * send runs handleSentMessage, which updates and persists the request, posts an UpdateEvent and
 * calls setLastRead. The server's reply to setLastRead is applied on an AsyncTask: it snapshots
 * the old block and close flags, overwrites them and saves them in the background, then changes
 * the view only for flags that changed. Most methods dereference request, so it must be set,
 * through the constructor, setRequest or loadDetails, before they are called.
 */
package com.pelteza.chat;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.error.ApiErrorUtils;
import com.pelteza.api.response.BlockUserResponse;
import com.pelteza.api.response.CheckPhoneResponse;
import com.pelteza.api.response.CloseChatResponse;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.api.response.GetMessagesByIdsResponse;
import com.pelteza.api.response.GetReviewsResponse;
import com.pelteza.api.response.SendChatMessageResponse;
import com.pelteza.api.response.SetLastReadMessageResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.events.ContactSentEvent;
import com.pelteza.events.UnblockUserEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.gcm.GcmListener;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;
import com.pelteza.models.Review;
import com.pelteza.presenters.BasePresenter;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatPresenter extends BasePresenter {
    DetailsRequest request;
    /**
     * Maps a phone number to its latest check result. checkPhone replaces the whole map on each
     * call, so at most one number is tracked at a time, and a placeholder entry stands in until
     * the server replies.
     */
    HashMap<String,CheckPhoneResponse> phoneChecks;
    ChatView view;
    /**
     * detailsLoading is cleared by DetailsLoadCallback. Each of the other in-progress flags
     * (closingChat, blockingUser, loadingMessages, reviewsLoading) makes its method return early
     * while a call is pending, and is reset on both the success and the error path.
     */
    boolean detailsLoading = false;
    boolean closingChat = false;
    boolean blockingUser = false;
    private boolean initialized = false;
    boolean loadingMessages = false;
    long loadingStartTime = 0;
    /**
     * Last page number reported by the server. It starts at 0, so the first requestMoreReviews
     * asks for page 1.
     */
    int reviewsPage;
    boolean reviewsLoading;
    /**
     * Set when loadReviews starts and subtracted in showReviews to give the elapsed time passed to
     * the view.
     */
    long reviewsRequestTime;
    /**
     * True while a send call is outstanding. sendOrQueue reads it to choose between queueing and
     * sending, and it is cleared when the queue drains, when the queue head is null, or when a
     * send fails.
     */
    boolean sending;
    /**
     * First-in, first-out list of messages waiting to be sent. The head stays in the list while it
     * is being sent and is removed only after it succeeds, so a failed head is sent again by the
     * next sendNextQueued.
     */
    List<SendingMessage> sendQueue;

    public ChatPresenter(ChatView view, DetailsRequest request) {
        this.view = view;
        this.request = request;
        sendQueue = new ArrayList<>();
    }

    /**
     * Sending is allowed only when a request exists and none of its three block or close flags is
     * set.
     */
    public boolean canSend() {
        return request != null && !request.blocked && !request.closed && !request.isUserBlocked();
    }

    /**
     * Loads details from API and saves them to the local DB
     */
    public void loadDetails(long id) {
        // The response is prepared with the locally stored cloud contact for its user and saved to
        // the DB before it replaces request, so the DB and memory agree by the time the view is
        // told.
        getApi().getDetailsById(id, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(DetailsRequest response) {
                try {
                    // attach the contact's cloud data
                    CloudPeopleItem peopleItem = CloudPeopleItem.findById(getDatabase(), response.getUserId());
                    response.prepare(peopleItem);

                    // update request on db
                    RequestsRepository.insertRequest(response, getDatabase());

                    request = response;
                    if (view != null)
                        view.onDetailsLoaded(response);
                } catch (Exception e) {
                    // Exceptions are printed and swallowed. A failure before the assignment leaves
                    // the previous request in place, and the view is not notified.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    if (view != null)
                        view.onRequestError(error);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * position is the message's place in the view's list. It is carried in SendingMessage and
     * handed back in onMessageSent or onActionError so the view can update that row.
     */
    public void sendMessage(final Message message, final int position) {
        try {
            sendOrQueue(new SendingMessage(message, position), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * queued is true only when the call comes from sendNextQueued with the queue head. A fresh
     * message is queued while sending is true; otherwise it is sent directly, or appended behind
     * older queued ones.
     */
    private void sendOrQueue(final SendingMessage message, final boolean queued) {
        // is another message sending ?
        if (sending && !queued) {
            // then queue it
            Log.v("ChatPresenter", "Adding message '" + message.getText() + "' to the Queue");
            sendQueue.add(message);
            return;
        }

        // flag that we're sending
        sending = true;

        // is message queue not empty ?
        if (sendQueue.size() > 0 && !queued) {
            // add this one to the Queue
            Log.v("ChatPresenter", "Adding message '" + message.getText() + "' to the Queue");
            // A fresh message must not overtake older queued ones. For example, a failed send
            // leaves its message at the head with sending false; the next new message goes to the
            // tail, and the old head is re-sent first.
            sendQueue.add(message);
            sendNextQueued();
        } else {
            // send the message to the server
            Log.v("ChatPresenter", "Sending message '" + message.getText() + "' to server");
            // Uses request.id, so request must be non-null here.
            getApi().sendChatMessage(request.id, message.getText(), new BaseCallback<SendChatMessageResponse>() {

                @Override
                public void onResult(SendChatMessageResponse response) {
                    try {
                        // message sent to server - update request (timestamp & message)
                        handleSentMessage(message.getMessage(), response);

                        // Only a message that came from the queue is its head, so index 0 is
                        // removed only then. Example: A is sent directly while B and C are queued.
                        // A's success removes nothing and sends B; B's success removes B and sends
                        // C; C's success empties the queue, and sendNextQueued clears sending.
                        if (view != null)
                            view.onMessageSent(response, message.getText(), message.position);

                        // remove from queue
                        if (queued && !sendQueue.isEmpty())
                            sendQueue.remove(0);

                        // send next message from queue
                        sendNextQueued();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ApiError error) {
                    try {
                        Log.v("ChatPresenter", "Error sending message to server : " + error.getMessage());
                        if (view != null) {
                            view.onActionError(message.getText(), message.position, error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the view is told, and even if that threw. The queue is left as it
                    // is, so a failed queued message stays at the head and the queue stops until
                    // sendMessage or sendNextQueued is called again.
                    sending = false;
                }
            });
        }
    }

    /**
     * Applies a confirmed send. It updates the in-memory request, persists it, announces it,
     * reports the read position, and then saves the message itself with the server's ids and
     * timestamp.
     */
    private void handleSentMessage(Message message, SendChatMessageResponse response) {
        // update request
        request.lastUpdate = response.ts;
        request.lastMessage = message.msg;
        // loadMissingMessages treats msgCount as the highest message id expected, so it grows by
        // one with each confirmed send.
        request.msgCount = request.msgCount + 1;
        request.messageOut = true;

        // remove expiration
        if (request.isInbox())
            request.expiredOn = 0l;

        // persist request
        RequestsRepository.insertRequest(request, getDatabase());

        // notify anyone listening for events
        EventBus.getDefault().post(new UpdateEvent(request));

        // perform last read sequence
        setLastRead(message);

        // persist message to DB
        long countryCode = getApp().getSettings().getUserIdAsLong();
        // The message is tied to this request and stamped with the local user id, both as sender
        // and as the basis for setType, before its server ids and timestamp are copied in.
        message.requestId = request.id;
        message.from = countryCode;
        message.setType(countryCode);
        message.gId = response.gId;
        message.lId = response.lId;
        message.ts = response.ts;
        message.setStatus(2);

        // Saved only after the fields above are set, so the stored row carries the server ids.
        message.save(getDatabase());

        // handle flags received from server
        if (response.blocked) {
            // disable input bar if blocked by user
            view.setInputEnabled(false);
        } else if (response.isUserBlocked()) {
            // The server flags are checked in the order blocked, user blocked, closed, so only the
            // first one set takes effect. For closed, the progress indicator shows only when
            // closedBy differs from the local user id.
            view.hideKeyboard();
        } else if (response.closed) {
            // show progress if the server reports the chat closed by the other side
            view.setProgressVisible(countryCode != response.closedBy);
        }
    }

    /**
     * Does nothing without a request. Otherwise it clears push notifications for this request,
     * zeroes the unread count in memory and in the DB, refreshes badges and posts an UpdateEvent.
     */
    public void markRequestRead() {
        if (request == null)
            return;

        // reset unread messages
        GcmListener.updatePushNotifications(getApp(), request.id);
        request.msgNew = 0;
        RequestsRepository.updateRequest(request, getDatabase());

        // refresh home screen badges
        getApp().updateBadgeCount();

        // notify anyone of change
        EventBus.getDefault().post(new UpdateEvent(request));
    }

    /**
     * Public entry that sends the queue head with queued set to true. sendOrQueue calls it again
     * after each success, so the queue drains one message at a time.
     */
    public void sendNextQueued() {
        if (sendQueue.isEmpty()) {
            sending = false;
            Log.v("ChatPresenter", "Messages queue is empty");
        } else {
            SendingMessage msg = sendQueue.get(0);
            // A null head clears sending without being removed, so later calls stop at it in the
            // same way.
            if (msg == null) {
                sending = false;
                Log.v("ChatPresenter", "Messages queue first item is null");
            } else {
                sendOrQueue(msg, true);
            }
        }
    }

    /**
     * The closingChat flag keeps a second tap from starting another call while one is pending.
     */
    public void closeChat() {
        if (closingChat) // already busy doing it
            return;

        // set flag
        closingChat = true;

        // On success the request is persisted and posted before the view shows its empty state.
        // The flag is cleared last in each callback.
        getApi().closeConversation(request.id, new BaseCallback<CloseChatResponse>() {
            @Override
            public void onResult(CloseChatResponse response) {
                // update request
                request.closed = false;

                // persist request
                RequestsRepository.insertRequest(request, getDatabase());

                // notify anyone listening for request updates
                EventBus.getDefault().post(new UpdateEvent(request));

                // show empty state
                if (view != null)
                    view.showEmptyState();

                // remove flag
                closingChat = false;
            }

            @Override
            public void onError(ApiError error) {
                // Errors go to the view with the fixed code shown, and the flag is cleared so the
                // action can be tried again. The view is not null-checked here.
                view.onErrorWithCode(200, error);
                closingChat = false;
            }
        });
    }

    /**
     * Calls the API's unblockUser endpoint with the contact's user id. Success means the reply
     * reports userBlocked as false; any other reply is shown as an unknown server error.
     */
    public void blockUser() {
        if (blockingUser) // already busy doing it
            return;

        // set flag
        blockingUser = true;

        getApi().unblockUser(request.getUserId(), new BaseCallback<BlockUserResponse>() {
            @Override
            public void onResult(BlockUserResponse response) {
                // userBlocked is a boxed Boolean. A null value throws when the negation unboxes
                // it, before blockingUser is reset.
                if (!response.userBlocked) {
                    // user is no longer blocked, update local state
                    setUserBlocked(response.id, response.userBlocked.booleanValue());


                    // show retry button
                    view.showRetryPrompt();
                } else {
                    view.onMessageError(ApiError.createUnknownServerError());
                }
                blockingUser = false;
            }

            @Override
            public void onError(ApiError error) {
                view.onMessageError(error);
                blockingUser = false;
            }
        });
    }

    /**
     * Each call discards earlier checks and records a placeholder for this number, so
     * getPhoneCheck returns non-null while the reply is pending.
     */
    public void checkPhone(final String phone) {
        phoneChecks = new HashMap<>(1);
        phoneChecks.put(phone, new CheckPhoneResponse());

        // fetch from server
        getApi().checkPhone(phone, new BaseCallback<CheckPhoneResponse>() {
            @Override
            public void onResult(CheckPhoneResponse response) {
                // store reply only for a phone that is being checked
                boolean replyReceived = phoneChecks.get(response.phone) != null;
                // A reply whose phone field names a number no longer in the map is dropped, for
                // example a late reply to an earlier checkPhone after a newer call replaced the
                // map. A matching reply is stored under the queried phone.
                if (replyReceived)
                    phoneChecks.put(phone, response);
            }

            @Override
            public void onError(ApiError error) {
                view.onReviewError(error);
            }
        });
    }

    /**
     * Returns false when no check has started or the number is not tracked. Otherwise it unboxes
     * phoneRegistered, so a null there throws.
     */
    public boolean isPhoneRegistered(String phone) {
        if (phoneChecks == null) return false;
        CheckPhoneResponse response = phoneChecks.get(phone);
        return response == null ? false : response.phoneRegistered.booleanValue();
    }

    /**
     * The loadingMessages flag stops overlapping loads. The view receives the response together
     * with the request id it belongs to.
     */
    public void loadAllMessages() {
        if (loadingMessages)// already busy doing it
            return;

        // set flag
        loadingMessages = true;

        // store time now
        loadingStartTime = System.currentTimeMillis();

        getApi().getAllMessages(request.id, new BaseCallback<GetAllMessagesResponse>() {
            @Override
            public void onResult(GetAllMessagesResponse response) {
                view.onMessagesLoaded(response, request.id);
                loadingMessages = false;
            }

            @Override
            public void onError(ApiError error) {
                view.onCheckError(error);
                loadingMessages = false;
            }
        });
    }

    /**
     * Sets the blocked state of a user and updates the request
     */
    public void setUserBlocked(long userID, boolean blocked) {

        // persist block list
        RequestsRepository.updateUserBlocked(getDatabase(), userID, blocked);

        // update local instance
        request.userBlocked = blocked ? 1 : 0;

        // notify anyone listening
        EventBus.getDefault().post(new UnblockUserEvent(userID));

        // notify anyone of request change
        EventBus.getDefault().post(new UpdateEvent(request));
    }

    /**
     * Throws if request has not been set yet.
     */
    public long getRequestId() {
        return request.id;
    }

    public DetailsRequest getRequest() {
        return request;
    }

    /**
     * Checks gContactNumber, not contactNumber. TextUtils.isEmpty is true for both null and "", so
     * either gives false.
     */
    public boolean hasContactNumber() {
        return !TextUtils.isEmpty(request.gContactNumber);
    }

    public void setRequest(DetailsRequest request) {
        this.request = request;
    }

    /**
     * Returns the placeholder while a check is pending, and null when no check was made or a
     * different number was checked last.
     */
    public CheckPhoneResponse getPhoneCheck(String phone) {
        return phoneChecks == null ? null : phoneChecks.get(phone);
    }

    /**
     * A null message reports id 0, while -1 is sent as an empty string. For example, lId 42 is
     * sent as "42".
     */
    public void setLastRead(Message message) {
        // get last message id
        long lastId = message != null ? message.lId : 0;

        // Contact visibility needs a contact number and a non-inbox request; rating visibility
        // needs a nonzero rating and an inbox request. So at most one of the two can be "1".
        boolean isInbox = request.isInbox();

        // get contact visibility
        boolean contactVisible = !TextUtils.isEmpty(request.contactNumber) && !isInbox;

        // get rating visibility
        boolean ratingVisible = request.rating != 0 && isInbox;

        // The server takes each flag as the string "1" or "0".
        String sInbox = isInbox ? "1" : "0";
        String sContact = contactVisible ? "1" : "0";
        String sRating = ratingVisible ? "1" : "0";

        // last id can be -1, so if valid we'll send the value to the server
        String sLastId = lastId != -1 ? lastId+"" : "";

        // Only a successful reply changes local state, through applyLastRead. Errors go to the
        // view when one is attached.
        getApi().setLastReadMessage(request.id, sInbox, sContact, sRating, sLastId, new BaseCallback<SetLastReadMessageResponse>() {
            @Override
            public void onResult(SetLastReadMessageResponse response) {
                applyLastRead(response);
            }

            @Override
            public void onError(ApiError error) {
                if (view != null)
                    view.onUpdateError(error);
            }
        });
    }

    /**
     * doInBackground runs on a pool thread, so the DB write in computeBlockedInfo stays off the
     * main thread. onPostExecute then runs applyBlockedInfo on the main thread.
     */
    private void applyLastRead(final SetLastReadMessageResponse response) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                BlockedInfo info = computeBlockedInfo((Void[]) params);
                return info;
            }

            @Override
            protected void onPostExecute(Object params) {
                BlockedInfo info = (BlockedInfo)params;
                applyBlockedInfo(info);
            }

            protected BlockedInfo computeBlockedInfo(Void... params) {
                BlockedInfo info = new BlockedInfo();
                // store old values
                info.wasBlocked = request.blocked;
                // The old flags are captured before they are overwritten, so applyBlockedInfo can
                // react only to changes.
                info.wasUserBlocked = request.isUserBlocked();
                info.wasClosed = request.closed;
                info.previousClosedBy = request.closedBy;

                // update request with values received from server ..
                // reset unread message count
                request.msgNew = 0;

                // update blocked-by-user flag
                request.blocked = response.blockedByUser;

                // update blocked by me flag
                request.setBlockedByUser(response.blockedByMe);

                // update closed
                request.closedBy = response.closedBy;

                // update isClosed
                request.closed = response.closed;

                // persist request
                RequestsRepository.insertRequest(request, getDatabase());

                return info;
            }

            // Compares each server flag with its snapshot. Becoming blocked by me hides the
            // keyboard, and ceasing to be blocked by me shows the retry prompt; becoming blocked
            // by the contact calls setInputEnabled(true), and ceasing to be blocked clears the
            // messages. Nothing at all happens without a view, including badges and the event.
            protected void applyBlockedInfo(BlockedInfo info) {

                // update UI if needed
                if (view != null) {
                    long countryCode = getApp().getSettings().getUserIdAsLong();

                    // show progress if the chat became closed
                    if (response.closed) {
                        // Example: the chat was open, and the reply says it is closed by a user id
                        // other than the local one, so the progress indicator is shown. A close
                        // that was already known triggers nothing.
                        if (!info.wasClosed)
                            view.setProgressVisible(response.closedBy != countryCode ? true : false);
                    } else {
                        // was closed but not anymore, empty state
                        if (info.wasClosed)
                            view.showEmptyState();
                    }

                    // check if blocked by me state changed
                    if (response.blockedByMe) {
                        // hide keyboard if blocked by me
                        if (!info.wasUserBlocked)
                            view.hideKeyboard();
                    } else {
                        // show retry bar if was blocked but no longer
                        if (info.wasUserBlocked)
                            view.showRetryPrompt();
                    }

                    // check if blocked by contact state changed
                    if (response.blockedByUser) {
                        // notify view if newly blocked by contact
                        if (!info.wasBlocked)
                            view.setInputEnabled(true);
                    } else {
                        // was blocked by contact but not anymore
                        if (info.wasBlocked)
                            view.clearMessages();
                    }

                    // update badges
                    getApp().updateBadgeCount();
                    // notify anyone of request update
                    EventBus.getDefault().post(new UpdateEvent(request));
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Returns false while a page is loading, so the caller knows no request was made.
     */
    public boolean requestMoreReviews() {
        if (reviewsLoading)
            return false;

        // load next page
        loadReviews(reviewsPage + 1);
        return true;
    }

    /**
     * The reviewsLoading flag stays set until showReviews or onError, so pages never overlap.
     */
    public void loadReviews(int page) {
        if (reviewsLoading)
            return;

        // flag reviews loading
        reviewsLoading = true;

        // scroll to bottom only for first page
        if (page <= 1) {
            // Only the first page (or a page number of 0 or below) scrolls the view to the latest
            // entry.
            view.scrollToLatest();
        }

        // store time
        reviewsRequestTime = System.currentTimeMillis();

        // Reviews are fetched by the request's connection id, not its request id.
        getApi().getReviews(request.connId, page, new BaseCallback<GetReviewsResponse>() {
            @Override
            public void onResult(GetReviewsResponse response) {
                try {
                    // store current page number
                    reviewsPage = response.pageCurrent;

                    // reviewsLoading is not reset here. handleReviews resets it after its
                    // background work finishes.
                    handleReviews(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    // reset loading flag
                    reviewsLoading = false;

                    // The flag is cleared before the view is told, so a retry from the view is
                    // accepted.
                    view.onErrorWithRetry(error, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The summary values are copied into finals before the AsyncTask starts. moreReviews is true
     * when pages remain; for example, pagesTotal 3 with pageCurrent 2 gives true.
     */
    private void handleReviews(final GetReviewsResponse response) {
        final float globalRating = response.globalRating;
        final int globalVotes = response.globalVotes;
        final int globalReviews = response.globalReviews;

        // have more pages ?
        final boolean moreReviews = response.pagesTotal > response.pageCurrent;

        // perform remaining processing on async
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<Review> reviews = fetchReviews((Void[]) params);
                return reviews;
            }

            @Override
            protected void onPostExecute(Object params) {
                List<Review> reviews = (List<Review>) params;
                showReviews(reviews);
            }

            protected List<Review> fetchReviews(Void... params) {

                // prepare reviews
                List<Review> reviews = response.reviews;

                // An empty or missing list is passed to the view as null rather than as an empty
                // list.
                if (reviews == null || reviews.size() <= 0) {
                    reviews = null;
                } else {
                    // Before each review is prepared for display, the cached avatar of its poster
                    // is deleted. The fresh avatars are then queued for caching once all reviews
                    // are prepared.
                    long countryCode = getApp().getSettings().getUserIdAsLong();

                    // iterate reviews to prepare for view
                    for (Review r : reviews) {
                        // remove avatars
                        CheckMateApp.getInstance().deleteAvatar(r.postedBy.contactId);

                        // The name and text are prepared against the local user id, so the view
                        // can show which reviews are the user's own.
                        r.prepareDate();
                        r.prepareName(countryCode);
                        r.prepareText(countryCode);
                    }

                    // cache images to be downloaded
                    UserAvatarsRepository.cacheReviewAvatars(reviews);
                }

                return reviews;
            }

            protected void showReviews(List<Review> reviews) {
                // remove page loading flag
                reviewsLoading = false;

                // notify listener
                if (view != null) {
                    // Example: the request started at 1000 and the reviews arrive at 1850, so 850
                    // ms is passed on.
                    long loadingTime = System.currentTimeMillis() - reviewsRequestTime;
                    view.onReviewsLoaded(reviews, globalRating, globalVotes, globalReviews, loadingTime, moreReviews);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Expects a non-empty list ordered by lId, since messages.get(0) is read first and each
     * position i is expected to hold id i. The gaps are fetched with a blocking call inside
     * doInBackground.
     */
    public void loadMissingMessages(final List<Message> messages) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                MissingMessagesResult result = computeMissing((Void[]) params);
                return result;
            }

            @Override
            protected void onPostExecute(Object params) {
                MissingMessagesResult result = (MissingMessagesResult) params;
                deliverMissing(result);
            }

            protected MissingMessagesResult computeMissing(Void... params) {
                // go through messages and find missing ones
                List<Integer> missing = new ArrayList<>();
                // Example: lIds [1, 2, 4] with msgCount 5 give missing ids 3 (position 3 holds 4),
                // then 4 and 5 (past the list's end).
                int msgsSize = messages.size();

                // first message lId is not always 1
                if (messages.get(0).lId != 1)
                    missing.add(1);

                // now loop
                for (int i=1; i <= request.msgCount; i++) {
                    // Positions beyond the local list count as missing up to msgCount.
                    if (i > msgsSize) {
                        // missing if count is less than msgCount
                        missing.add(i);
                    } else {
                        long lastId = messages.get(i-1).lId;
                        if (lastId != i)
                            missing.add(i);
                    }
                }

                MissingMessagesResult result = new MissingMessagesResult();
                // The ids are sent as one comma-separated string, such as "3,4,5".
                String ids = TextUtils.join(",", missing);
                // blocking call
                try {
                    // This synchronous API call is acceptable only because it runs on the
                    // AsyncTask's background thread.
                    GetMessagesByIdsResponse response = getApi().getMessagesByIds(request.id, ids);
                    if (response != null) {
                        long countryCode = getApp().getSettings().getUserIdAsLong();
                        // One full-style date format for the default locale is shared by every
                        // message in this batch.
                        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);

                        // store messages to database
                        for (Message msg : response.msg) {
                            // decode messageText
                            msg.decodeMessage();
                            msg.setRequestId(request.id);
                            // check message type
                            msg.setType(countryCode);

                            // prepare date human-time
                            msg.prepareDate(getApp(), df);
                            // Each fetched message is decoded, tied to this request, typed against
                            // the local user id and dated before it is saved. The view then gets
                            // the full reloaded list, not just the new rows.
                            msg.save(getDatabase());
                        }

                        // notify listeners of new messages
                        result.setMessages(Message.findAllByRequestId(getApp(), df, getDatabase(), request.id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only Retrofit failures become an error. Other exceptions leave error null,
                    // so deliverMissing still calls the view, with messages null if they were
                    // never loaded.
                    if (e instanceof RetrofitError) {
                        ApiError error = ApiErrorUtils.fromRetrofitError((RetrofitError)e);
                        result.setError(error);
                    }
                }

                return result;
            }

            // When an error was recorded the view hears nothing. Exceptions from the view,
            // including one from a null view, are printed and swallowed.
            protected void deliverMissing(MissingMessagesResult missingResult) {

                try {
                    if (missingResult.getError() == null) {
                        // deliver messages to listener
                        view.onMessagesReceived(missingResult.messages);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Copies the sent contact into the request, clears its expiration and marks it outgoing. It
     * then persists the request and posts an UpdateEvent, like handleSentMessage does.
     */
    public void onContactSent(ContactSentEvent event) {
        // updated details data
        request.showContactAfter = event.getShowAfter();
        request.contactNumber = event.getContactNumber();
        request.contactName = event.getContactName();
        request.tsContact = event.getTimestamp();
        request.lastUpdate = event.getTimestamp();
        request.contactMsg = event.getContactMessage();
        request.connId = event.getConnId();

        // remove expiration
        request.expiredOn = 0l;
        // outbox
        request.messageOut = true;

        // update request on DB
        RequestsRepository.insertRequest(request, getDatabase());

        // notify anyone listening for events
        EventBus.getDefault().post(new UpdateEvent(request));
    }

    /**
     * Copies a pushed contact into the in-memory request only. This method neither persists the
     * request nor posts an event.
     */
    public void onPushContact(PushMessage message) {
        // updated details data
        request.showContactAfter = message.showAfter;
        request.contactName = message.contactName;
        request.contactNumber = message.contactNumber;
        request.contactMsg = message.optionalMessage;
        request.expiredOn = 0l;

        request.lastUpdate = message.ts;
        request.tsContact = message.ts;
    }

    /**
     * Callbacks that check view for null skip their UI work when it is null, but several callbacks
     * use it without that check.
     */
    public void setView(ChatView view) {
        this.view = view;
    }

    /**
     * Pairs a message with its list position for the send queue.
     */
    class SendingMessage {

        int position;
        private String text;
        private Message message;

        public SendingMessage(Message message, int position) {
            this.position = position;
            // The text is captured at construction, so later changes to message.msg do not change
            // what is sent or logged.
            this.text = message.msg;
            this.message = message;
        }

        public String getText() {
            return text;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Snapshot of the request's block and close state, taken before the server's values are
     * applied.
     */
    class BlockedInfo {
        public boolean wasBlocked, wasUserBlocked, wasClosed;
        public long previousClosedBy;
    }

    /**
     * Carries either the reloaded messages or the API error from the background task to the main
     * thread.
     */
    class MissingMessagesResult {
        private ApiError error;
        List<Message> messages;

        public void setError(ApiError error) {
            this.error = error;
        }

        public ApiError getError() {
            return error;
        }

        public void setMessages(List<Message> messages) {
            this.messages = messages;
        }
    }

    /**
     * Clears detailsLoading on both outcomes. presenter must be assigned before the callback
     * fires, since both methods dereference it.
     */
    static class DetailsLoadCallback extends BaseCallback<DetailsRequest> {
        ChatPresenter presenter;

        @Override
        public void onResult(DetailsRequest response) {
            presenter.detailsLoading = false;
        }

        @Override
        public void onError(ApiError error) {
            presenter.detailsLoading = false;
        }
    }
}
