/*
 * Gson's SerializedName maps the JSON key categories onto the fields list.
 */
package com.pelteza.api.response;

import com.pelteza.models.Category;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFieldsResponse extends ServerResponse {

	@SerializedName("categories")
	public List<Category> fields;
}
