/*
 * Gson maps most_popular_professions and most_popular_searches onto two lists; hasResults and
 * hasSearches each check one list for being non-null and non-empty.
 */
package com.pelteza.api.response;

import com.pelteza.models.MostPopularItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MostPopularResponse extends ServerResponse {

	@SerializedName("most_popular_professions")
	public List<MostPopularItem> items;
	@SerializedName("most_popular_searches")
	public List<String> searches;

	public boolean hasResults() {
		return items != null && items.size() > 0;
	}

	public boolean hasSearches() {
		return searches != null && searches.size() > 0;
	}
}
