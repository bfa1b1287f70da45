/*
 * Applies the server's init response to the app, then runs either the startup flow or a region
 * reload, and ends by loading the language pack through LanguageLoadedListener. At startup, a
 * missing city hands off to city detection and skips the language load; otherwise startup data is
 * ensured. Errors are handled only when an activity is current: at startup as an init-typed event,
 * otherwise through the activity's own error handling.
 */
package com.pelteza.presenters;

import com.pelteza.activities.CheckMateActivity;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.InitResponse;
import com.pelteza.events.ApiErrorEvent;
import com.pelteza.localization.LanguageLoader;

import de.greenrobot.event.EventBus;

class InitCallback extends BaseCallback<InitResponse> {

    final AppGlobalPresenter presenter;
    final boolean startup;
    final LanguageLoader loader;

    InitCallback(AppGlobalPresenter presenter, boolean startup, LanguageLoader loader) {
        this.presenter = presenter;
        this.startup = startup;
        this.loader = loader;
    }

    @Override
    public void onResult(InitResponse result) {
        presenter.getApp().onInvitesCountChanged(result.getMaxFriendsToInvite());
        presenter.getApp().saveInitSettings(result);
        presenter.getApp().updateApiBaseUrl(result.getApiBaseUrl());
        presenter.getApp().onUpdatePingIntervalChanged(result.getUpdatePingInterval());

        if (startup) {
            // Pending registration counts as the first run for both city detection and loading
            // startup data.
            boolean firstRun = presenter.getApp().getSettings().isRegistrationPending();
            if (!presenter.getApp().getSettings().isCitySelected()) {
                presenter.detectCity(firstRun);
                return;
            } else {
                presenter.ensureStartupData(firstRun);
            }
        } else {
            presenter.loadRegions();
        }

        loader.setListener(new LanguageLoadedListener(this));
        loader.loadLanguage(presenter.getApp(), result, true);
    }

    @Override
    public void onError(ApiError error) {
        CheckMateActivity activity = presenter.getApp().getCurrentActivity();
        if (activity != null) {
            if (startup) {
                ApiErrorEvent event = new ApiErrorEvent(error);
                // Network errors during startup are marked fatal; other startup errors are not.
                event.fatal = error.isNetworkError();
                event.type = "init";
                EventBus.getDefault().post(event);
            } else {
                activity.handleApiError(error);
            }
        }
    }
}
