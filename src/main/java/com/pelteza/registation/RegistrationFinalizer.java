package com.pelteza.registation;

import com.pelteza.models.ProfessionToUpload;
import com.pelteza.presenters.BasePresenter;

import java.util.List;

import com.pelteza.api.error.ApiError;

public class RegistrationFinalizer extends BasePresenter {

	private long startTime;

	private List<ProfessionToUpload> professionsToUpload;
	private int state;

	RegistrationFinalizer.FinalizerListener listener;
	boolean standalone;

	public RegistrationFinalizer(boolean standalone) {
		this.standalone = standalone;
	}

	public void setListener(RegistrationFinalizer.FinalizerListener listener) {
		this.listener = listener;
	}

	public void setProfessions(List<ProfessionToUpload> professionsToUpload) {
		this.professionsToUpload = professionsToUpload;
	}

	public void start() {

		if(listener != null) listener.onStarted();
		startTime = System.currentTimeMillis();

		uploadProfessions();
	}

	public void uploadProfessions() {

		long userId = getApp().getSettings().getUserIdAsLong();
		String accessToken = getApp().getSettings().getAuthToken();
		state = 0;

		getApi().uploadProfessions(accessToken, userId, professionsToUpload, new RegistrationFinalizer$1(this));
	}

	final void finalizeAccount() {
		state = 1;
		getApi().finalizeAccount(new RegistrationFinalizer$2(this));
	}

	final void loadDashboard() {
		state = 2;
		getApi().getDashboard(new RegistrationFinalizer$3(this));
	}

	public long getStartTime() {
		return startTime;
	}

	public interface FinalizerListener {

		void onStarted();
		void onErrorWithCode(int code, ApiError error);
		void onApiError(ApiError error);
		void onFinished(boolean standalone);
	}
}
