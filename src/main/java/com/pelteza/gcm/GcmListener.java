/*
 * Receives GCM pushes whose "data" extra holds JSON with a nested "data" string, turns that into a
 * PushMessage and, once the version, sign-in and recipient checks pass, routes it by its command.
 * Routing first tries the request cached in the local SQLite database. When that copy lacks
 * messages or has expired, it fetches messages or request details from the API, then hands off to
 * dispatchByCommand. Handlers store the push, update the request, and either pass the event to an
 * open ChatActivity or EventBus subscribers or post a notification. State is shared through the
 * "preferences" SharedPreferences, the CheckMateApp singleton and the database.
 */
package com.pelteza.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pelteza.R;
import com.pelteza.activities.CheckMateActivity;
import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.Utils;
import com.pelteza.chat.ChatActivity;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.NewChatMessageEvent;
import com.pelteza.events.NewRequestEvent;
import com.pelteza.events.RatingReceivedEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.List;

import org.json.JSONObject;

public class GcmListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // The extra is a JSON string whose own "data" member carries the serialized PushMessage,
        // so the payload is unwrapped twice.
        String data = bundle.getString("data");
        if (data == null) {
            Log.d("GcmListenerService", "Received message with empty data field");
            return;
        }
        Log.d("GcmListenerService", "Received push message: " + data);
        try {
            JSONObject jsonObject = new JSONObject(bundle.getString("data"));
            // optString with a null fallback yields null when the inner member is absent, which
            // handlePushData treats as nothing to do.
            String objectString = jsonObject.optString("data", null);
            handlePushData(objectString);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Parses the payload of a GCM push and routes it when it is addressed to the signed-in user.
     * Pushes that require a newer app version clear the push cache instead.
     */
    private void handlePushData(String data) {
        if (data == null) {
            return;
        }

        PushMessage pushMessage = new Gson().fromJson(data, PushMessage.class);

        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            boolean isRelevantVersion;
            // The push counts as relevant when Utils.compareVersions of its minimum version
            // against the installed versionName returns zero or less.
            isRelevantVersion = Utils.compareVersions(pushMessage.getMinVersion(), currentVersion) <= 0;
            if (!isRelevantVersion) {
                // A push that is not relevant clears every cached push and shows a rate-app
                // notification instead of being handled.
                PushMessage.deleteAll(db);
                PushUtils.showRateAppNotification(this);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-registration runs before the sign-in check, so it happens even when no user is signed
        // in.
        if (pushMessage.updateGCMId) {
            GCMUtils.register(this);
        }

        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String authToken = prefs.getString("authToken", null);
        // Without a stored auth token the push is ignored, after any re-registration above.
        if (authToken == null) {
            return;
        }

        // userId stays -1 when no id is stored, so the push then passes only if its toId is also
        // -1; a non-numeric stored id makes parseLong throw, which onMessageReceived catches.
        long userId = -1;
        String userIdStr = prefs.getString("userId", null);
        if (userIdStr != null)
            userId = Long.parseLong(userIdStr);

        if (userId != pushMessage.toId) {
            return;
        }
        String lang = prefs.getString("lang", "en");
        // Localized strings for the stored language, "en" by default, are loaded before any
        // notification text is built.
        TX.ensureLoaded(this, lang);

        // A force-update command shows the unsupported-version screen with the push text and skips
        // all other handling.
        if (PushMessage.FORCE_UPDATE_APP.equals(pushMessage.command)) {
            CheckMateApp.getInstance().showUnsupportedVersionScreen(pushMessage.getText());
            return;
        }

        // Pushes that carry a provided contact go to AcceptedRequestHandler and never reach
        // command routing.
        if (pushMessage.isContactProvidedMessage()) {
            handleAcceptedRequest(pushMessage, userId);
            return;
        }

        routeMessage(pushMessage, userId);
    }

    private void routeMessage(final PushMessage pushMessage, final long userId) {
        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();

        // A cached request that is missing messages gets them fetched first,
        // a cached request that has not expired is dispatched right away
        DetailsRequest requestFromCache = RequestsRepository.getRequestById(db, pushMessage.requestId);
        if (requestFromCache != null) {

            if (hasMissingMessages(db, requestFromCache)) {
                // Passing true makes the later dispatch treat the cached request as live, even if
                // it has already expired.
                fetchMessages(pushMessage, requestFromCache, userId, true);
                return;
            }
            // expiredOn is compared with the current time in seconds, and 0 is treated as never
            // expiring; e.g. expiredOn 1000 at time 999 s still dispatches from the cache.
            if (requestFromCache.expiredOn == 0 || requestFromCache.expiredOn > System.currentTimeMillis() / 1000) {
                // ignoreExpiry is true for cache hits, which makes handleNewRequest delete the
                // stored push silently and handleRating skip its already-rated check.
                dispatchByCommand(pushMessage, requestFromCache, true);
                return;
            }
        }
        // Otherwise fetch the request details from the server
        CheckMateApp.getInstance().getApiInterface().getDetailsById(pushMessage.requestId, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(final DetailsRequest request) {
                CloudPeopleItem contact = CloudPeopleItem.findById(db, request.getUserId());
                request.prepare(contact);

                // The fetched request and its provided numbers are written to the database before
                // dispatch, so handlers that reload it by id see this copy.
                RequestsRepository.insertRequest(request, db);
                ProvidedNumbersRepository.saveNumbers(db, request.id, request.gContactsProvided);

                // A request with messages has them downloaded first; either way the dispatch uses
                // ignoreExpiry false.
                if (request.msgCount > 0) {
                    fetchMessages(pushMessage, request, userId, false);
                } else {
                    dispatchByCommand(pushMessage, request, false);
                }
            }

            @Override
            public void onError(ApiError error) {
                // Invalid or expired request ids end handling without saving or showing the push;
                // other errors still dispatch with a null request, so handlers must accept null.
                if ((error.isRequestIdInvalid() || error.isRequestExpired())) {
                    return;
                }
                dispatchByCommand(pushMessage, null, false);
            }
        });
    }

    /**
     * Both listener callbacks do the same work: when the request did not already hold the number,
     * the push is saved, the request change is announced and contacts are marked changed in the
     * sync state; otherwise the push is dropped.
     */
    private void handleAcceptedRequest(final PushMessage pushMessage, long userId) {

        AcceptedRequestHandler handler = new AcceptedRequestHandler(this, pushMessage, userId);
        handler.setListener(new AcceptedRequestHandler.HandlerListener() {

            @Override
            public void onRequestError(DetailsRequest request, HandlerError error, boolean contactHadNumber) {
                try {
                    if (request != null) {
                        Log.e("GcmListenerService", "Contact number received with error. Request already had number: " + contactHadNumber);
                        if (!contactHadNumber) {

                            final SQLiteDatabase db = DataBaseManager.getOrCreate(GcmListener.this).getDatabase();
                            pushMessage.save(db);

                            notifyRequestUpdated(request, pushMessage);
                            CheckMateApp.getInstance().getSyncState().setContactsChanged(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestAccepted(DetailsRequest request, boolean contactHadNumber) {
                try {
                    if (request != null) {
                        Log.e("GcmListenerService", "Contact number received. Request already had number: "+contactHadNumber);

                        if (!contactHadNumber) {

                            final SQLiteDatabase db = DataBaseManager.getOrCreate(GcmListener.this).getDatabase();
                            pushMessage.save(db);

                            notifyRequestUpdated(request, pushMessage);
                            CheckMateApp.getInstance().getSyncState().setContactsChanged(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Compares the stored message count with msgCount; a msgCount of 0 returns false without a
     * query, and a null query result counts as missing. E.g. msgCount 5 with 3 stored messages
     * returns true.
     */
    private boolean hasMissingMessages(final SQLiteDatabase db, DetailsRequest requestFromCache) {
        if (requestFromCache.msgCount == 0) {
            return false;
        }
        // Only the size of the result is used here.
        List<Message> messages = Message.findAllByRequestId(this, DateFormat.getDateInstance(DateFormat.FULL), db,
                requestFromCache.id);
        return messages == null || requestFromCache.msgCount > messages.size();
    }

    /**
     * Downloads all messages of the request, stamps each with the response's request id, passes
     * the signed-in user's id to setType and saves it, then dispatches with the given
     * ignoreExpiry.
     */
    final void fetchMessages(final PushMessage pushMessage, final DetailsRequest request, final long userId, final boolean ignoreExpiry) {
        CheckMateApp.getInstance().getApiInterface().getAllMessages(request.id, new BaseCallback<GetAllMessagesResponse>() {
            @Override
            public void onResult(final GetAllMessagesResponse messageResponse) {

                if (messageResponse.msg != null) {
                    for (int i = 0, size = messageResponse.msg.size(); i < size; ++i) {
                        final Message msg = messageResponse.msg.get(i);
                        msg.requestId = messageResponse.requestId;
                        msg.setType(userId);
                        final SQLiteDatabase db = DataBaseManager.getOrCreate(GcmListener.this).getDatabase();
                        msg.save(db);
                    }
                }
                dispatchByCommand(pushMessage, request, ignoreExpiry);
            }

            @Override
            public void onError(ApiError error) {
                // Same rule as in routeMessage: invalid or expired ids stop handling, other
                // failures still dispatch with the request already in hand.
                if ((error.isRequestIdInvalid() || error.isRequestExpired())) {
                    return;
                }
                dispatchByCommand(pushMessage, request, ignoreExpiry);
            }
        });
    }

    /*
     * Handles a push message according to its command. The request is null when its details
     * could not be fetched.
     */
    private void dispatchByCommand(PushMessage pushMessage, DetailsRequest requestFromCache, boolean ignoreExpiry) {
        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
        String command = pushMessage.command;
        // Chat, new-request, rating and ping pushes are saved first, so they stay in the push
        // cache until a handler deletes them; RATE_REQUEST and system pushes are not stored.
        if (command.equals("CHAT_MESSAGE")) {
            pushMessage.save(db);
            handleChatMessage(requestFromCache, pushMessage);
        } else if (command.equals("NEW_REQUEST")) {
            pushMessage.save(db);
            handleNewRequest(pushMessage, ignoreExpiry);
        } else if (command.equals("REQUEST_RATED")) {
            pushMessage.save(db);
            handleRating(requestFromCache, pushMessage, ignoreExpiry);
        } else if (command.equals("PING")) {
            pushMessage.save(db);
            // A ping only signals the sync state; nothing is shown.
            CheckMateApp.getInstance().getSyncState().onPing();
        } else if (command.equals("RATE_REQUEST")) {
            PushUtils.showRateRequestNotification(this, pushMessage, requestFromCache);
        } else if (pushMessage.isSystemMessage()) {
            PushUtils.notifyPush(this, pushMessage);
        }
    }

    /**
     * A chat push whose message id is already stored has its saved push deleted and goes no
     * further, so the same message is not delivered twice.
     */
    private void handleChatMessage(@Nullable DetailsRequest requestFromCache, PushMessage pushMessage) {
        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
        Message saved = Message.findById(db, pushMessage.gId);
        if (saved != null) {
            pushMessage.delete(db);
            return;
        } else {
            Message msg = pushMessage.getChatMessage();
            msg.save(db);

            // When details could not be fetched the request may still be in the cache; if neither
            // exists, only the message is stored and delivered with a null request.
            DetailsRequest request = (requestFromCache != null) ? requestFromCache : RequestsRepository.getRequestById(db, pushMessage.requestId);
            if (request != null) {
                RequestsRepository.insertRequest(request.addMessage(msg), db);
                ProvidedNumbersRepository.saveNumbers(db, request.id, request.gContactsProvided);
            }

            deliverChatMessage(msg, request, pushMessage);
        }
    }

    private void deliverChatMessage(Message message, DetailsRequest request, PushMessage pushMessage) {
        Log.v("GcmListenerService", "deliverChatMessage() was called");
        // The app counts as visible only if the singleton exists, settings hold a user id and auth
        // token, and an activity is current; the singleton check comes first because the others
        // dereference it.
        final boolean appVisible = isAppRunning() && isUserLoaded() && hasCurrentActivity();

        if (!appVisible) {
            PushUtils.showPushNotification(this, pushMessage, true);
            CheckMateApp.getInstance().updateBadgeCount();
        } else {
            try {
                CheckMateActivity activity = CheckMateApp.getInstance().getCurrentActivity();
                if (activity instanceof ChatActivity) {
                    ChatActivity chatActivity = ((ChatActivity) activity);
                    // Only a ChatActivity showing the same request receives the message directly.
                    if (chatActivity.getRequestId() == pushMessage.requestId) {
                        final boolean isMsgActivityStatus = CheckMateApp.getInstance().isMessageActivityActive();
                        // The static ChatActivity.isResumed and the app's message-activity flag
                        // pick the branch. Paused but active only notifies, resumed and active
                        // delivers in place and deletes the stored push, and inactive delivers in
                        // place and also notifies.
                        if (!ChatActivity.isResumed && isMsgActivityStatus) {
                            PushUtils.showPushNotification(this, pushMessage, true);

                        } else if (ChatActivity.isResumed && isMsgActivityStatus) {
                            chatActivity.onNewMessage(message);
                            final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
                            pushMessage.delete(db);
                        } else {
                            chatActivity.onNewMessage(message);
                            PushUtils.showPushNotification(this, pushMessage, true);
                        }
                    } else {
                        PushUtils.showPushNotification(this, pushMessage, true);
                    }
                } else {
                    // Other screens learn of the message through EventBus, which needs the
                    // request's id and inbox flag, so a null request skips the event but still
                    // notifies.
                    if (request != null)
                        EventBus.getDefault().post(new NewChatMessageEvent(request.id, message.msg, message.ts, request.isInbox()));
                    PushUtils.showPushNotification(this, pushMessage, true);

                }
                CheckMateApp.getInstance().updateBadgeCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Handle contact rating
    private void handleRating(@Nullable DetailsRequest requestFromCache, PushMessage pushMessage, boolean ignoreExpiry) {
        // A rating needs the request, so after a failed detail fetch the push stays saved but
        // nothing is shown.
        if (requestFromCache == null) {
            return;
        }

        // A request that already has a rating has the push deleted, unless the request came from
        // the cache with ignoreExpiry true, where the rating is applied again.
        if (requestFromCache.rating != 0 && !ignoreExpiry) {
            pushMessage.delete(DataBaseManager.getOrCreate(this).getDatabase());
        } else { // Otherwise, persist the rating and show a notification

            DetailsRequest request = requestFromCache;
            // addRating receives the localized word for contact; the updated request and its
            // numbers are then written back.
            request.addRating(pushMessage,
                    TX.getString(R.string.contact));
            RequestsRepository.insertRequest(request, DataBaseManager.getOrCreate(this).getDatabase());
            ProvidedNumbersRepository.saveNumbers(DataBaseManager.getOrCreate(GcmListener.this).getDatabase(), request.id, request.gContactsProvided);

            CheckMateApp.getInstance().updateBadgeCount();

            final boolean appVisible = isAppRunning() && isUserLoaded() && hasCurrentActivity();

            if (!appVisible) {
                PushUtils.showPushNotification(this, pushMessage,true);
            } else {
                CheckMateActivity activity = CheckMateApp.getInstance().getCurrentActivity();
                if (activity instanceof ChatActivity) {
                    ChatActivity chatActivity = ((ChatActivity) activity);
                    final boolean chatActivityVisible = chatActivity.getRequestId() == pushMessage.requestId;
                    // When another request's chat is open, subscribers get both events and a
                    // notification is posted.
                    if (!chatActivityVisible) {
                        EventBus.getDefault().post(new RatingReceivedEvent(pushMessage));
                        EventBus.getDefault().post(new UpdateEvent(request));
                        PushUtils.showPushNotification(this, pushMessage, true);
                    } else {
                        final boolean isMsgActivityStatus = CheckMateApp.getInstance().isMessageActivityActive();
                        // Same resumed/active split as chat delivery, except the inactive case
                        // delivers in place without a notification; every same-request case then
                        // posts UpdateEvent before RatingReceivedEvent.
                        if(ChatActivity.isResumed && isMsgActivityStatus){
                            chatActivity.onRatingReceived(pushMessage);
                            final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
                            pushMessage.delete(db);
                        }else if(!ChatActivity.isResumed && isMsgActivityStatus){
                            PushUtils.showPushNotification(this, pushMessage, true);
                        }else{
                            chatActivity.onRatingReceived(pushMessage);
                        }
                        EventBus.getDefault().post(new UpdateEvent(request));
                        EventBus.getDefault().post(new RatingReceivedEvent(pushMessage));
                    }
                } else {
                    EventBus.getDefault().post(new RatingReceivedEvent(pushMessage));
                    EventBus.getDefault().post(new UpdateEvent(request));
                    PushUtils.showPushNotification(this, pushMessage, true);

                }
            }
        }
    }

    /**
     * When the chat for this request is open, the push is deleted and the chat gets the contact in
     * place, with an event and notification only if the chat is not resumed. Other cases post
     * both. Analytics and the badge count are updated in every non-null case.
     */
    private void notifyRequestUpdated(DetailsRequest request, PushMessage pushMessage) {
        if (request == null)
            return;
        final boolean appVisible = isAppRunning() && isUserLoaded() && hasCurrentActivity();
        if (appVisible) {
            try {
                CheckMateActivity activity = CheckMateApp.getInstance().getCurrentActivity();
                if (activity instanceof ChatActivity) {
                    ChatActivity chatActivity = ((ChatActivity) activity);
                    if (chatActivity.getRequestId() == pushMessage.requestId) {
                        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
                        pushMessage.delete(db);
                        chatActivity.onContactReceived(pushMessage, request.connId, request.notifyContactChange);
                        if (!ChatActivity.isResumed)
                            notifyUpdateAndPush(request, pushMessage);
                    } else {
                        notifyUpdateAndPush(request, pushMessage);
                    }
                } else {
                    notifyUpdateAndPush(request, pushMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notifyUpdateAndPush(request, pushMessage);
        }
        AnalyticsWrapper.trackResponseReceived(request.id, request.professionKeyword);
        CheckMateApp.getInstance().updateBadgeCount();
    }

    private void handleNewRequest(@NonNull PushMessage pushMessage, boolean ignoreExpiry) {
        final SQLiteDatabase db = DataBaseManager.getOrCreate(this).getDatabase();
        // For a request found in the cache the push is deleted with no notification or counter
        // change.
        if (ignoreExpiry) {
            pushMessage.delete(db);
        } else {
            final SharedPreferences prefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
            TX.ensureLoaded(this, prefs.getString("lang", "en"));

            // Same three conditions as the other visibility checks, in a different order.
            final boolean appVisible = isAppRunning() && hasCurrentActivity() && isUserLoaded();

            if (!appVisible) {
                PushUtils.showPushNotification(this, pushMessage, true);
                CheckMateApp.getInstance().updateBadgeCount();
            } else {
                DetailsRequest request = RequestsRepository.getRequestById(db, pushMessage.requestId);
                final int incomingRequestCount = CheckMateApp.getInstance().getSettings().getInboxRequests();
                final int totalRequestCount = CheckMateApp.getInstance().getSettings().getTotalRequests();

                // The total and inbox request counters in settings each grow by one, and only
                // while the app is visible; e.g. 4 total and 2 inbox become 5 and 3.
                CheckMateApp.getInstance().getSettings().setTotalRequests(totalRequestCount + 1);
                CheckMateApp.getInstance().getSettings().setInboxRequests(incomingRequestCount + 1);

                AnalyticsWrapper.trackRequestReceived(request);
                EventBus.getDefault().post(new NewRequestEvent(request));

                PushUtils.showPushNotification(this, pushMessage,true);
                CheckMateApp.getInstance().updateBadgeCount();
            }
        }
    }

    private boolean isAppRunning() {
        return CheckMateApp.getInstance() != null;
    }

    private boolean isUserLoaded() {
        return (CheckMateApp.getInstance().getSettings().getUserId() != null) && (CheckMateApp.getInstance().getSettings().getAuthToken() != null);
    }

    private boolean hasCurrentActivity() {
        return CheckMateApp.getInstance().getCurrentActivity() != null;
    }

    private void notifyUpdateAndPush(DetailsRequest request, PushMessage pushMessage) {
        EventBus.getDefault().post(new UpdateEvent(request));
        PushUtils.notifyPush(this, pushMessage);
    }

    /**
     * Removes every cached push of the request and rebuilds the notifications from what remains in
     * the database.
     */
    public static void updatePushNotifications(Context context, long requestId) {
        Log.v("GcmListenerService", "updatePushNotifications() for requestID = " + requestId);
        SQLiteDatabase db = DataBaseManager.getOrCreate(context).getDatabase();
        // The list is used only for the log line below.
        List pushes = PushMessage.getPushesByRequest(db, requestId);
        try {
            Log.v("GcmListenerService", "updatePushNotifications() pushes in cache : " + pushes.size());
            // Drop the cached pushes of the request and rebuild the notifications
            PushMessage.deleteByRequestId(requestId, db);
            PushUtils.refreshNotifications(context, db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
