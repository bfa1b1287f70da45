package com.pelteza.registation;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.DashboardResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.data.PeopleStoriesRepository;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.people.CloudPeopleRepository;
import com.pelteza.people.PeopleTopUtils;

import java.util.List;

class RegistrationFinalizer$3 extends BaseCallback<DashboardResponse> {

	final RegistrationFinalizer finalizer;

	RegistrationFinalizer$3(RegistrationFinalizer finalizer) {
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
