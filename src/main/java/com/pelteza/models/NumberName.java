package com.pelteza.models;

/**
 * One number of DetailsRequest.gContactsProvided (wire {"number", "name"}), kept by
 * ProvidedNumbersRepository in table provided_numbers.
 */
public class NumberName {
	public String number;
	public String name;
}
