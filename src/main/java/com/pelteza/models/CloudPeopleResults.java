/*
 * Wraps a list of people results with a checksum string and friend counts. getFriendsCount adds
 * the two level counts, and hasResults is false for null or empty items.
 */
package com.pelteza.models;

import java.util.List;

public class CloudPeopleResults {
	
	public List<CloudPeopleItem> items;
	
	public String crc32;
	
	public int totalFriends;
	public int friendsLevel1;
	public int friendsLevel12;
	
	public int getFriendsCount() {
		return (friendsLevel1 + friendsLevel12);
	}
	
	public boolean hasResults() {
		return (items != null && items.size() > 0);
	}
}
