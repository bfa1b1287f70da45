/*
 * Holds one page of search results with the page number and page total; hasResults is false for a
 * null or empty list.
 */
package com.pelteza.api.response;

import com.pelteza.models.SearchResult;

import java.util.List;

public class SearchResponse extends ServerResponse {
	
	public int pageCurrent;
	public int pagesTotal;
	public List<SearchResult> results;

	public boolean hasResults() {
		if (results == null || results.size() == 0) {
			return false;
		}
		return true;
	}

}
