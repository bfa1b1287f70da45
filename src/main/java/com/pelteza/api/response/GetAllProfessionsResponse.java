/*
 * Holds a revision number and the professions list; hasResults is true only when that list is
 * non-null and non-empty.
 */
package com.pelteza.api.response;

import com.pelteza.models.AllProfessionsItem;

import java.util.List;

public class GetAllProfessionsResponse extends ServerResponse {

	public int revision;
	public List<AllProfessionsItem> professions;

	public boolean hasResults() {
		return professions != null && professions.size() > 0;
	}
}
