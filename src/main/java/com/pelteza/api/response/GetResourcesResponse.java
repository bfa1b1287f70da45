/*
 * Holds category and profession image resources together with several base URL strings.
 */
package com.pelteza.api.response;

import com.pelteza.models.CategoryResources;
import com.pelteza.models.SubCategoryResources;

import java.util.ArrayList;
import java.util.List;

public class GetResourcesResponse extends ServerResponse {

	public List<CategoryResources> catImg;
	public List<SubCategoryResources> profImg;
	public String baseUrl;
	public String catImgUrl;
	public String profImgNcLUrl;
	public String profImgNcHUrl;
	public String profImgCLUrl;
	public String profImgCHUrl;

	/**
	 * Collects only the url of each catImg entry, in order; profImg entries are not included, and
	 * a null catImg gives an empty list.
	 */
	public List<String> getUrlsList() {
		List<String> urlsList = new ArrayList<String>();
		if (catImg != null) {
			for (CategoryResources catRes : catImg) {
				urlsList.add(catRes.url);
			}

		}
		return urlsList;
	}
}
