package com.pelteza.models;

/**
 * A row of the country picker: display name, dialling prefix ("+93") and ISO code ("AF").
 */
public class Country {
	public String name;
	public String phoneCode;
	public String countryCode;

	public Country(String name, String phoneCode, String countryCode) {
		this.name = name;
		this.phoneCode = phoneCode;
		this.countryCode = countryCode;
	}
}
