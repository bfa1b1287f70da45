/*
 * Describes a profession change set: a full items list or add, update and remove parts, plus a
 * crc32 and totals; the has* checks tell which parts are present and non-empty.
 */
package com.pelteza.api.response;

import com.pelteza.models.Profession;

import java.util.List;

public class CloudUpdatesResponse extends ServerResponse {
	public List<Profession> items;
	public List<Profession> add;
	public List<Profession> update;
	public long[] remove;
	public String crc32;

	public boolean hasAllItems() {
		return items != null && items.size() != 0;
	}

	public boolean hasRemoved() {
		return remove != null && remove.length > 0;
	}

	public boolean hasAdded() {
		return add != null && add.size() > 0;
	}

	public boolean hasUpdated() {
		return update != null && update.size() > 0;
	}

	/**
	 * Joins remove ids with commas, e.g. {3, 8, 15} gives "3,8,15"; remove must be non-null, so
	 * check hasRemoved first.
	 */
	public String getRemovedString() {
		StringBuilder builder = new StringBuilder();
		int length = remove.length;
		for (int i = 0; i < length; i++) {
			builder.append(String.valueOf(remove[i]));
			if (i < length - 1)
				builder.append(",");
		}
		return builder.toString();
	}

	public int totalProfessions;
	public int totalFriends;
	public int totalRecommendations;
}
