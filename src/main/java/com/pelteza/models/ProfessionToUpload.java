/*
 * Upload entry pairing a profession id with an optional contact phone number and name, written out
 * by toString as one comma-separated line.
 */
package com.pelteza.models;

import java.util.ArrayList;
import java.util.List;

public class ProfessionToUpload {

	private long id;
	private String phoneNumber;
	private String name;

	public ProfessionToUpload(long id) {
		this.id = id;
		name = "";
		phoneNumber = "";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String number) {
		phoneNumber = number;
	}

	/**
	 * Copies id, contactNumber and contactName from each SelectedProfession in list order; an
	 * empty input gives an empty list.
	 */
	public static List<ProfessionToUpload> fromSelectedProfessions(
			List<SelectedProfession> selectedList) {
		final List<ProfessionToUpload> list = new ArrayList<>();
		for (SelectedProfession sp : selectedList) {
			ProfessionToUpload p = new ProfessionToUpload(sp.id);
			p.setPhoneNumber(sp.contactNumber);
			p.setName(sp.contactName);
			list.add(p);
		}
		return list;
	}

	/**
	 * Gives "id,phone,name", for example 42, "+123" and "x" become "42,+123,x"; if either phone or
	 * name is null, both are dropped, giving "42,,".
	 */
	@Override
	public String toString() {
		return phoneNumber != null && name != null ? id + "," + phoneNumber
				+ "," + name : id + ",,";
	}

}
