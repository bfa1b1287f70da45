/*
 * Search keyword with its image id and its subcategory and category names; Gson fills it from the
 * one-letter JSON keys k, i, s and c.
 */
package com.pelteza.models;

import com.google.gson.annotations.SerializedName;

public class Keyword {

	@SerializedName(value="k")
	public String keyword;
	@SerializedName(value="i")
	public long imgId;
	@SerializedName(value="s")
	public String subcategoryName;
	@SerializedName(value="c")
	public String categoryName;

	public Keyword(String keyword) {
		this.keyword = keyword;
	}
}
