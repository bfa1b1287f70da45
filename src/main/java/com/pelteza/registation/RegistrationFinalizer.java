/*
 * Runs the final registration requests as a chain, each started from the previous one's success
 * callback: upload the chosen professions, finalize the account, then load the dashboard. In
 * standalone mode the chain stops after the upload. Otherwise it stops after finalizing when the
 * server reports registration not completed. The listener gets onFinished(true) for these early
 * stops and onFinished(false) only after the dashboard is saved. Errors end the chain: upload and
 * dashboard errors reach onErrorWithCode with code 0, and finalize errors reach onApiError.
 */
package com.pelteza.registation;

import com.pelteza.models.ProfessionToUpload;
import com.pelteza.presenters.BasePresenter;

import java.util.List;

import com.pelteza.api.error.ApiError;
import android.support.v4.util.LongSparseArray;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.response.ProfessionsUpdateResponse;
import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.SelectedProfession;
import com.pelteza.api.response.AccountFinalizeResponse;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.people.PeopleTopUtils;

public class RegistrationFinalizer extends BasePresenter {

	private long startTime;

	private List<ProfessionToUpload> professionsToUpload;
	/**
	 * Step now in flight: 0 upload, 1 finalize, 2 dashboard.
	 */
	private int state;

	RegistrationFinalizer.FinalizerListener listener;
	/**
	 * When true, the chain ends after the profession upload.
	 */
	boolean standalone;

	public RegistrationFinalizer(boolean standalone) {
		this.standalone = standalone;
	}

	public void setListener(RegistrationFinalizer.FinalizerListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be set before start(); the list is sent as given.
	 */
	public void setProfessions(List<ProfessionToUpload> professionsToUpload) {
		this.professionsToUpload = professionsToUpload;
	}

	public void start() {

		if(listener != null) listener.onStarted();
		// Milliseconds at the last start(), exposed through getStartTime.
		startTime = System.currentTimeMillis();

		uploadProfessions();
	}

	public void uploadProfessions() {

		long userId = getApp().getSettings().getUserIdAsLong();
		String accessToken = getApp().getSettings().getAuthToken();
		state = 0;

		// User id and token are read from settings on each call, so calling this again repeats the
		// upload with current credentials.
		getApi().uploadProfessions(accessToken, userId, professionsToUpload, new ProfessionsUploadCallback(this));
	}

	final void finalizeAccount() {
		state = 1;
		getApi().finalizeAccount(new AccountFinalizeCallback(this));
	}

	final void loadDashboard() {
		state = 2;
		getApi().getDashboard(new DashboardCallback(this));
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

	static class ProfessionsUploadCallback extends BaseCallback<ProfessionsUpdateResponse> {

		final RegistrationFinalizer finalizer;

		ProfessionsUploadCallback(RegistrationFinalizer finalizer) {
			this.finalizer = finalizer;
		}

		@Override
		public void onError(ApiError error) {
			if(finalizer.listener != null) {
				finalizer.listener.onErrorWithCode(0, error);
			}

		}

		@Override
		public void onResult(ProfessionsUpdateResponse response) {
			finalizer.getApp().updateContactIds(response.getIds());
			finalizer.getApp().getSettings().markProfessionsUploaded();
			// Stored selections are cleared first and replaced by the server's list, so local rows
			// the server does not return are dropped.
			SelectedProfession.removeAll(finalizer.getDatabase());
			List<Long> ids = response.getIds();
			LongSparseArray<AllProfessionsItem> databaseItems = AllProfessionsItem.findByIds(finalizer.getDatabase(), ids);
			List<SelectedProfession> selectedProfessions = response.professions;

			// Each returned profession takes its details from the locally stored profession with
			// the same id, looked up among the ids the response lists; ones without a local match
			// are saved as the server sent them.
			for(SelectedProfession profession : selectedProfessions) {
				AllProfessionsItem databaseItem = databaseItems.get(profession.id);
				if(databaseItem != null) {
					profession.setData(databaseItem);
				}
			}

			SelectedProfession.save(finalizer.getDatabase(), selectedProfessions);
			if(!finalizer.standalone) {
				finalizer.finalizeAccount();
			} else if(finalizer.listener != null) {
				finalizer.listener.onFinished(true);
			}
		}
	}

	static class AccountFinalizeCallback extends BaseCallback<AccountFinalizeResponse> {

		final RegistrationFinalizer finalizer;

		AccountFinalizeCallback(RegistrationFinalizer finalizer) {
			this.finalizer = finalizer;
		}

		@Override
		public void onError(ApiError error) {
			if(finalizer.listener != null) {
				finalizer.listener.onApiError(error);
			}

		}

		@Override
		public void onResult(AccountFinalizeResponse data) {
			// The profile is marked filled whatever the completion flag says.
			finalizer.getApp().getSettings().markProfileFilled();
			if(data.isRegCompleted()) {
				if(finalizer.standalone) {
					if(finalizer.listener != null) {
						finalizer.listener.onFinished(true);
					}
				} else {
					finalizer.loadDashboard();
				}
			} else if(finalizer.listener != null) {
				finalizer.listener.onFinished(true);
			}
		}
	}

	static class DashboardCallback extends BaseCallback<DashboardResponse> {

		final RegistrationFinalizer finalizer;

		DashboardCallback(RegistrationFinalizer finalizer) {
			this.finalizer = finalizer;
		}

		@Override
		public void onError(ApiError error) {
			if(finalizer.listener != null) {
				finalizer.listener.onErrorWithCode(0, error);
			}

		}

		@Override
		public void onResult(DashboardResponse response) {
			// Saves the pending request count, the people stories and the top friends picked by
			// PeopleTopUtils. It then tells the app the dashboard changed and marks home as loaded
			// before notifying the listener.
			CheckMateApp.getInstance().getSettings().putInt("home_new_indicator", response.getRequestsCount());
			PeopleStoriesRepository.saveStories(finalizer.getDatabase(), response.peopleStories);
			List<CloudPeopleItem> topFriends = PeopleTopUtils.selectTopPeople(finalizer.getApp(), response.topFriends);
			CloudPeopleRepository.saveTopPeople(finalizer.getDatabase(), topFriends);
			finalizer.getApp().onDashboardUpdated();
			finalizer.getApp().getSettings().putBoolean("home_loaded", true);
			if(finalizer.listener != null) {
				finalizer.listener.onFinished(false);
			}
		}
	}
}
