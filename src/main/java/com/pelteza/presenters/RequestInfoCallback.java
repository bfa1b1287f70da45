/*
 * Stores fresh details for a request: it saves the provided phone numbers, attaches the locally
 * stored person for the request's user, inserts the request and posts an info-updated event.
 * Errors are ignored.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.events.RequestInfoUpdatedEvent;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;

import de.greenrobot.event.EventBus;

class RequestInfoCallback extends BaseCallback<DetailsRequest> {
    final AppGlobalPresenter presenter;

    RequestInfoCallback(AppGlobalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(DetailsRequest result) {
        // Each step takes the database from DataBaseManager's shared instance rather than from the
        // presenter.
        ProvidedNumbersRepository.saveNumbers(DataBaseManager
                        .getInstance().
                        getDatabase(),
                result.id, result.gContactsProvided);
        // prepare runs before insertRequest, the same order used in the other request callbacks.
        result.prepare(CloudPeopleItem.findById(
                DataBaseManager.getInstance().getDatabase(),
                result.getUserId()));
        RequestsRepository.insertRequest(result, DataBaseManager.getInstance().getDatabase());
        EventBus.getDefault().post(new RequestInfoUpdatedEvent(result));
    }

    @Override
    public void onError(ApiError error) {
    }
}
