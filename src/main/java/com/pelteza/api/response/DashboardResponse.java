/*
 * Holds dashboard data: unread count, user id, top friends and people stories mapped by Gson from
 * snake_case keys, base URLs, requests and a review prompt flag.
 */
package com.pelteza.api.response;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.PeopleStory;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashboardResponse extends ServerResponse {

	public int unreadMessages;
	public long userId;
	@SerializedName("top_friends")
	public List<CloudPeopleItem> topFriends;
	@SerializedName("people_stories")
	public List<PeopleStory> peopleStories;

	public String resBaseUrl;
	public String apiBaseUrl;
	public String redirBaseUrl;
	public List<DetailsRequest> requests;

	public Boolean askReview = false;

	/**
	 * Returns 0 when requests is null, so callers need no null check.
	 */
	public int getRequestsCount() {
		return requests == null ? 0 : requests.size();
	}

}
