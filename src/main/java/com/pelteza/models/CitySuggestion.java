/*
 * Holds one suggestion entry filled by Gson, each field read from the one-letter JSON key named in
 * its annotation.
 */
package com.pelteza.models;

import com.google.gson.annotations.SerializedName;

public class CitySuggestion {
	@SerializedName(value="i")
	public long id;
	@SerializedName(value="c")
	public String cityName;
	@SerializedName(value="a")
	public String area;
	@SerializedName(value="l")
	public String country;
	@SerializedName(value="k")
	public String countryCode;
	@SerializedName(value="o")
	public String objectName;
}
