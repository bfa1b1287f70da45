/*
 * Completes sending a contact response on a request. The returned request is linked to its stored
 * person, marked outgoing and saved with its provided phone numbers. It is then announced through
 * contact-sent and update events and tracked in analytics with the responseSent flag. On failure
 * it posts a general API error event and also tells the chat view, if one was given.
 */
package com.pelteza.presenters;

import android.database.sqlite.SQLiteDatabase;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.app.CheckMateApp;
import com.pelteza.chat.ChatView;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.ContactSentEvent;
import com.pelteza.events.UpdateEvent;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;

import de.greenrobot.event.EventBus;

class ContactSentCallback extends BaseCallback<DetailsRequest> {
    final AppGlobalPresenter presenter;
    final boolean responseSent;
    final ChatView chatView;

    ContactSentCallback(AppGlobalPresenter presenter, boolean responseSent, ChatView chatView) {
        this.presenter = presenter;
        this.responseSent = responseSent;
        this.chatView = chatView;
    }

    @Override
    public void onResult(DetailsRequest result) {
        // A stored response time of exactly zero triggers an inbox reload before the local save.
        if (CheckMateApp.getInstance().getSettings().getResponseTime() == 0D) {
            presenter.loadInbox();
        }
        SQLiteDatabase db = presenter.getDatabase();
        // Attaches the locally stored person for the request's user before the request is saved.
        result.prepare(CloudPeopleItem.findById(db, result.getUserId()));
        result.messageOut = true;
        RequestsRepository.insertRequest(result, db);
        ProvidedNumbersRepository.saveNumbers(DataBaseManager
                        .getInstance()
                        .getDatabase(),
                result.id, result.gContactsProvided);
        EventBus.getDefault().post(new ContactSentEvent(result));
        EventBus.getDefault().post(new UpdateEvent(result));
        AnalyticsWrapper.trackResponseSent(result.id, responseSent);
    }

    @Override
    public void onError(ApiError error) {
        EventBus.getDefault().post(new ApiErrorEvent(error.getCode(), error.getMessage()));
        // Exceptions thrown by the chat view are caught and printed, so the error event already
        // posted stands.
        try {
            if (chatView != null) {
                chatView.onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
