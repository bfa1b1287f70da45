/*
 * Runs the startup step for a registration that was interrupted. After calling
 * awaitRegistrationFinished, demo mode fetches the init endpoint from the configured API base URL
 * and applies the response to the app. Outside demo mode the global presenter is told to refresh
 * instead. Init failures go to the attached view, which setView can replace or clear.
 */
package com.pelteza.registation.interrupted;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.InitResponse;
import com.pelteza.presenters.BasePresenter;

public class InterruptedRegistrationPresenter extends BasePresenter {

	InterruptedRegistrationView view;

	public InterruptedRegistrationPresenter(InterruptedRegistrationView view) {
		this.view = view;
	}

	public void loadInit() {
		getApp().awaitRegistrationFinished();
		if (isDemo()) {
			String initUrl = getApp().getSettings().getApiBaseUrl() + "/app/init";
			getApi().sendRequest(initUrl, null, InitResponse.class, new BaseCallback<InitResponse>() {
				@Override
				public void onResult(InitResponse result) {
					try {
						getApp().onInvitesCountChanged(result.getMaxFriendsToInvite());
						getApp().saveInitSettings(result);
						getApp().updateApiBaseUrl(result.getApiBaseUrl());
						getApp().onUpdatePingIntervalChanged(result.getUpdatePingInterval());
						getApp().saveInitSettings(result);
						// Startup data is requested with true when the settings report the user as
						// not registered, and with false otherwise.
						if (!getApp().getSettings().isRegistered()) getApp().getGlobalPresenter().ensureStartupData(true);
						else getApp().getGlobalPresenter().ensureStartupData(false);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onError(ApiError apiError) {
					try {
						// The view can be null here because the activity clears it with
						// setView(null) when it is destroyed.
						if (view != null) view.onInitError(apiError);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			});
		} else {
			getApp().getGlobalPresenter().refresh();
		}
	}

	public void setView(InterruptedRegistrationView view) {
		this.view = view;
	}
}
