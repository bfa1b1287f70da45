/*
 * Holds keyword suggestions; hasResults reports false when the list is null or when it is empty.
 */
package com.pelteza.api.response;

import com.pelteza.models.Keyword;

import java.util.ArrayList;

public class SearchSuggestionsResponse extends ServerResponse {

	public ArrayList<Keyword> results;
	
	public boolean hasResults() {
		if (results == null || results.size() <= 0) {
			return false;
		}
		return true;
	}

    public boolean hasKeyword(String newKeyword) {
        return true;
    }
}
