/*
 * Holds home screen data: unread count, user id, requests, content items, review and last-page
 * flags, and base URLs.
 */
package com.pelteza.api.response;

import com.pelteza.models.DetailsRequest;
import com.pelteza.models.HomeContentItem;

import java.util.List;

public class HomeResponse extends ServerResponse {

	public int unreadMessages;
	public long userId;
	public List<DetailsRequest> requests;
	public List<HomeContentItem> content;
	public Boolean askReview = false;
	public Boolean isLastPage = false;
	public String resBaseUrl;
	public String apiBaseUrl;
	public String redirBaseUrl;

	/**
	 * A null requests list counts as 0, and hasContent is false for null or empty content.
	 */
	public int getRequestsCount() {
		return requests != null ? requests.size() : 0;
	}

	public boolean hasContent() {
		return content != null && content.size() > 0;
	}
}
