/*
 * Holds a user's recommended professions and their count, and pulls out their ids.
 */
package com.pelteza.api.response;

import com.pelteza.models.RecommendedProfession;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProfessionsResponse extends ServerResponse {

	public long userId;
	public int professionsCount;
	public List<RecommendedProfession> recommendedProfessions;
	
	public List<Long> getIds() {
		// Returns null, not an empty list, when there are no professions; otherwise it returns the
		// ids in list order.
		List<Long> ids = null;
		if (recommendedProfessions != null && recommendedProfessions.size() != 0) {
			ids = new ArrayList<Long>();
			for (RecommendedProfession p : recommendedProfessions) {
				ids.add(p.id);
			}
		}
		return ids;
	}

}
