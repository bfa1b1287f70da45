/*
 * Handles the reply to saving the user's name. On success it stores the returned full name under
 * "user_name" and posts a name-saved event; on failure it posts an API error event. Either way it
 * then forwards the same result or error to the optional caller callback.
 */
package com.pelteza.presenters;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.SaveUserNameResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.events.UserNameSavedEvent;

import de.greenrobot.event.EventBus;

class SaveUserNameCallback extends BaseCallback<SaveUserNameResponse> {
    final AppGlobalPresenter presenter;
    final BaseCallback callback;

    SaveUserNameCallback(AppGlobalPresenter presenter, BaseCallback callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onResult(SaveUserNameResponse result) {
        presenter.getApp().getSettings().putString("user_name", result.fullname);
        EventBus.getDefault().post(new UserNameSavedEvent());

        // The caller's callback may be null and runs only after the event is posted.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onError(ApiError error) {
        ApiErrorEvent event = new ApiErrorEvent(error.getCode(), error.getMessage());
        EventBus.getDefault().post(event);

        if (callback != null) {
            callback.onError(error);
        }
    }
}
