/*
 * Gson maps professions_active and professions_inactive onto two SelectedProfession lists.
 */
package com.pelteza.api.response;

import com.pelteza.models.SelectedProfession;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProfessionsUpdateResponse extends ServerResponse {

	@SerializedName("professions_active")
	public List<SelectedProfession> professions;
	@SerializedName("professions_inactive")
	public List<SelectedProfession> inactiveProfessions;

	/**
	 * Collects active profession ids without duplicates in first-seen order, e.g. ids 5, 7, 5 give
	 * [5, 7]; inactive ones are ignored, and a null list gives an empty one.
	 */
	public List<Long> getIds() {
		if (professions == null) {
			return new ArrayList<>();
		}

		List<Long> list = new ArrayList<>(professions.size());

		for (SelectedProfession item : professions) {
			if (!list.contains(item.id)) {
				list.add(item.id);
			}
		}
		return list;
	}
}
