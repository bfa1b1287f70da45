/*
 * Holds city suggestions for a keyword; hasResults is false for a null or empty list.
 */
package com.pelteza.api.response;

import com.pelteza.models.CitySuggestion;

import java.util.List;

public class CitySuggestionsResponse extends ServerResponse {
	public String keyword;
	public List<CitySuggestion> results;

	public boolean hasResults() {
		return results != null && results.size() > 0;
	}
}
