/*
 * Holds a count and a blocked user list; hasResults checks the list itself, not count.
 */
package com.pelteza.api.response;

import com.pelteza.models.UserInfo;

import java.util.List;

public class GetBlockedUsersResponse extends ServerResponse {

	public int count;
	public List<UserInfo> blockedUsers;

	public boolean hasResults() {
		return blockedUsers != null && blockedUsers.size() != 0;
	}
}
