/*
 * Holds a city reply: its id, country code, object, area, city and country.
 */
package com.pelteza.api.response;

public class UpdateCityResponse extends ServerResponse {
	
	public long id;
	
	public String countryCode;
	
	public String object;

	public String area;

	public String city;

	public String country;


}
