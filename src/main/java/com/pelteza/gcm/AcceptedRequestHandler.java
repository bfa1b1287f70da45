/*
 * Handles a push message about a request by looking the request up locally, fetching fresh details
 * from the API, storing them with their provided numbers and reporting the outcome to a listener.
 * For a request not yet stored, it also downloads all of the request's messages, tags each one
 * with the handler's message type and saves them before reporting success. Work starts inside the
 * constructor, and the listener is read only when a callback fires, so any result that arrives
 * while it is unset is dropped. Errors for invalid or expired request ids are never reported.
 */
package com.pelteza.gcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;

public class AcceptedRequestHandler {
    PushMessage message;
    long messageType;
    SQLiteDatabase database;
    AcceptedRequestHandler.HandlerListener listener;
    /**
     * Computed once from the locally stored request before fetching and passed unchanged to every
     * listener call; stays false when no local request exists.
     */
    boolean hasContact = false;

    public AcceptedRequestHandler(Context context, PushMessage message, long messageType) {
        this.message = message;
        this.messageType = messageType;

        database = DataBaseManager.getOrCreate(context).getDatabase();

        // Whether a local row exists decides the flow: present means a refresh that skips the
        // message download, absent means a new request whose messages are loaded.
        DetailsRequest request = RequestsRepository.getRequestById(database, message.requestId);
        if(request != null) {
            // True only when the stored request already had a non-empty contact number.
            hasContact = !TextUtils.isEmpty(request.contactNumber) && !TextUtils.isEmpty(request.contactNumber);
            fetchRequest(false);
        } else {
            fetchRequest(true);
        }


    }

    private void fetchRequest(final boolean isNewRequest) {
        CheckMateApp.getInstance().getApiInterface().getDetailsById(message.requestId, new BaseCallback<DetailsRequest>() {
            @Override
            public void onResult(final DetailsRequest request) {
                try {
                    // prepare receives the cached person found by the request's user id before the
                    // contact text is added and the request is persisted.
                    request.prepare(CloudPeopleItem.findById(database, request.getUserId()));
                    request.addContactNumber(message, TX.getString(R.string.gcm_contact_allowed));

                    // The request and its numbers are saved before any listener call, so a
                    // listener reading the database already sees them.
                    RequestsRepository.insertRequest(request, database);
                    ProvidedNumbersRepository.saveNumbers(database, request.id, request.gContactsProvided);

                    if (isNewRequest) {
                        loadMessages(request);
                    } else {
                        if (listener != null) {
                            listener.onRequestAccepted(request, hasContact);
                        }
                    }
                } catch (Exception ex){
                    // Any failure while preparing or saving is printed and swallowed, so the
                    // listener receives neither success nor error.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                // Invalid or expired request ids are silently ignored; other errors go to the
                // listener with a null request, since no details were obtained.
                if(!error.isRequestIdInvalid() && !error.isRequestExpired()) {
                    if (listener != null) {
                        listener.onRequestError(null, HandlerError.ofKindOne(error), hasContact);
                    }
                }
            }
        });
    }

    private void loadMessages(final DetailsRequest request) {
        CheckMateApp.getInstance().getApiInterface().getAllMessages(message.requestId, new BaseCallback<GetAllMessagesResponse>() {
            @Override
            public void onResult(GetAllMessagesResponse response) {
                // A null message list is treated as empty, and the listener is still told the
                // request was accepted.
                if (response.msg != null) {
                    int count = response.msg.size();
                    for (int i = 0; i < count; i++) {
                        Message m = response.msg.get(i);
                        // Each message gets the request id from the response and the type given to
                        // the constructor before saving, so every saved message shares that type.
                        m.requestId = response.requestId;
                        m.setType(messageType);
                        m.save(database);
                    }

                }

                if (listener != null) {
                    listener.onRequestAccepted(request, hasContact);
                }
            }

            @Override
            public void onError(ApiError error) {
                if(!error.isRequestIdInvalid() && !error.isRequestExpired()) {
                    if (listener != null) {
                        // Unlike the details-fetch error, this passes the fetched request, which
                        // is already stored, and builds the error with the second kind.
                        listener.onRequestError(request, HandlerError.ofKindTwo(error), hasContact);
                    }
                }
            }
        });
    }

    public void setListener(AcceptedRequestHandler.HandlerListener listener) {
        this.listener = listener;
    }

    /**
     * Outcome callbacks; hasContact reflects the local state before the fetch, not the contact
     * number added afterwards.
     */
    public interface HandlerListener {
        void onRequestAccepted(DetailsRequest request, boolean hasContact);
        void onRequestError(DetailsRequest request, HandlerError error, boolean hasContact);
    }
}
