/*
 * Holds a professions list; hasResults is false when the list is null or empty.
 */
package com.pelteza.api.response;

import com.pelteza.models.Profession;

import java.util.List;

public class GetProfessionsResponse extends ServerResponse {

	public List<Profession> professions;

	public boolean hasResults() {
		return professions != null && professions.size() != 0;
	}
}
