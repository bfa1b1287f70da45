/*
 * Describes a people-cloud change set: a full items list or add, update and remove parts, with
 * friend totals and a crc32. The has* checks tell which parts are present. The getters return the
 * lists themselves, possibly null.
 */
package com.pelteza.api.response;

import com.pelteza.models.CloudPeopleItem;

import java.util.List;

public class PeopleUpdatesResponse extends ServerResponse {
	public List<CloudPeopleItem> items;
	public List<CloudPeopleItem> add;
	public List<CloudPeopleItem> update;
	public long[] remove;
	public int totalFriends;
	public int friendsLevel1;
	public int friendsLevel12;
	public String crc32;

	public boolean hasAllCloud() {
		return items != null && items.size() > 0;
	}

	public boolean hasAdded() {
		return add != null && add.size() > 0;
	}

	public boolean hasUpdated() {
		return update != null && update.size() > 0;
	}

	public boolean hasRemoved() {
		return remove != null && remove.length > 0;
	}

	public List<CloudPeopleItem> getAdded() {
		return add;
	}

	public List<CloudPeopleItem> getAllCloud() {
		return items;
	}

	public List<CloudPeopleItem> getUpdated() {
		return update;
	}

	/**
	 * Joins remove ids with commas, e.g. {4, 9} gives "4,9" and {4} gives "4"; remove must be
	 * non-null, so check hasRemoved first.
	 */
	public String getRemovedString() {
		StringBuilder builder = new StringBuilder();

		for (int i = 0, length = remove.length; i < length; i++) {
			builder.append(String.valueOf(remove[i]));
			if (i < length - 1)
				builder.append(",");
		}

		return builder.toString();
	}

}
