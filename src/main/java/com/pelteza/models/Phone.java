/*
 * Holds one phone entry: its id, number as given, name, and a second number form in validPhone.
 */
package com.pelteza.models;

public class Phone {

	public long id;
	public String number;
	public String name;
	public String validPhone;

	public Phone(long id, String number, String name, String validPhone) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.validPhone = validPhone;
	}

}
