package com.pelteza.chat;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.models.DetailsRequest;

class ChatPresenterClosure3 extends BaseCallback<DetailsRequest> {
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
