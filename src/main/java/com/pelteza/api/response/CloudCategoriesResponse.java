/*
 * Holds categories plus a crc32 string; hasResuts is true only for a non-null, non-empty list.
 */
package com.pelteza.api.response;

import com.pelteza.models.Category;

import java.util.List;

public class CloudCategoriesResponse extends ServerResponse {

	public List<Category> categories;
	public String crc32;

	public boolean hasResuts() {
		return categories != null && categories.size() != 0;
	}
}
