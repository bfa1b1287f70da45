/*
 * Wraps one CloudPeopleResults object and exposes its counts, items and crc32 through accessors
 * that fall back to 0, null or an empty list when results or items is null.
 */
package com.pelteza.api.response;

import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPeopleResults;

import java.util.ArrayList;
import java.util.List;

public class CloudPeopleResponse extends ServerResponse {

	public CloudPeopleResults results;

	/**
	 * Reads friendsLevel1, not totalFriends; getTotalFriends and getAllFriendsCount both read
	 * totalFriends.
	 */
	public int getFriendsCount() {
		return results == null ? 0 : results.friendsLevel1;
	}

	public int getTotalFriends() {
		return results == null ? 0 : results.totalFriends;
	}

	public boolean hasResults() {
		return results != null && results.items != null
				&& results.items.size() != 0;
	}

	public String getCrc32() {
		return results == null ? null : results.crc32;
	}

	public int getResultsCount() {
		return results != null && results.items != null ? results.items.size() : 0;
	}
	
	public int getAllFriendsCount() {
		return results != null ? results.totalFriends : 0;
	}
	
	public List<CloudPeopleItem> getPeopleList() {
		// With no items a fresh ArrayList is returned and not stored, so adding to it does not
		// change results.
		return results != null && results.items != null ? results.items : new ArrayList<>();
	}
}
