/*
 * Carries a located place: id, country, country code, city, area and object strings.
 */
package com.pelteza.api.response;

public class LocateCityResponse extends ServerResponse {

	public long id;
	public String country;
	public String countryCode;
	public String city;
	public String area;
	public String object;
}
