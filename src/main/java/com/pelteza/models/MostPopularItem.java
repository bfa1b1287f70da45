/*
 * Search list entry for a popular profession, adding profession id, keyword, subcategory, category
 * and image id, which Gson fills from keys p, k, s, c and i.
 */
package com.pelteza.models;

import com.google.gson.annotations.SerializedName;

public class MostPopularItem extends SearchAdapterItem {

	@SerializedName(value="p")
	public long professionId;
	@SerializedName(value="k")
	public String keyword;
	@SerializedName(value="s")
	public String subCategoryName;
	@SerializedName(value="c")
	public String categoryName;
	@SerializedName(value="i")
	public long imgId;

	public MostPopularItem(int itemType, String title) {
		super(itemType, title);
	}

}
