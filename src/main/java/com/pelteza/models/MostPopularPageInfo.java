/*
 * Pairs one page number with the popular items loaded for that page; both are fixed at
 * construction.
 */
package com.pelteza.models;

import java.util.List;

public class MostPopularPageInfo {

	private List<MostPopularItem> items;
	private int pageNumber;

	public MostPopularPageInfo(int pageNumber, List<MostPopularItem> items) {
		this.items = items;
		this.pageNumber = pageNumber;
	}

	public List<MostPopularItem> getItems() {
		return items;
	}

	public int getPageNumber() {
		return pageNumber;
	}

}
