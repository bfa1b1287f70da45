/*
 * Completes a contact request started from a professions result row. On success it stores the
 * returned request and its provided numbers locally, raises the sent-requests counter, posts an
 * UpdateEvent and marks the row as requested. On failure it passes the error to the activity's
 * shared handler.
 */
package com.pelteza.mycloud.professions;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.UpdateEvent;
import com.pelteza.localization.TX;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;

import de.greenrobot.event.EventBus;

class MyNetworkProfessionsDetailsRequestCallback extends BaseCallback<DetailsRequest> {
    final MyNetworkProfessionsActivity type;
    final int position;

    MyNetworkProfessionsDetailsRequestCallback(MyNetworkProfessionsActivity activity, int position) {
        this.type = activity;
        this.position = position;
    }

    @Override
    public void onResult(DetailsRequest request) {
        type.hideProgress();
        SQLiteDatabase localSQLiteDatabase = DataBaseManager.getInstance().getDatabase();
        // Attaches the locally stored person whose id is the request's user id, read from the
        // shared database.
        request.prepare(CloudPeopleItem.findById(localSQLiteDatabase, request.getUserId()));
        request.messageOut = true;
        // A non-empty optional message becomes lastMessage; a null or empty one leaves lastMessage
        // unchanged.
        if (!TextUtils.isEmpty(request.optionalMessage)) {
            request.lastMessage = request.optionalMessage;
        }
        RequestsRepository.insertRequest(request, localSQLiteDatabase);
        // The numbers are stored under the id of the request just inserted.
        ProvidedNumbersRepository.saveNumbers(localSQLiteDatabase, request.id, request.gContactsProvided);
        // Read, add one, write back: a stored 4 becomes 5.
        int i = 1 + type.getApp().getSettings().getSentRequestsCount();
        type.getApp().getSettings().setSentRequestsCount(i);
        EventBus.getDefault().post(new UpdateEvent(request));
        type.searchAdapter.setRequested(this.position);
        type.showMessage(TX.getString(2131427771));
        AnalyticsWrapper.trackRequestSent(request);
    }

    @Override
    public void onError(ApiError error) {
        type.handleApiError(error);
    }
}
