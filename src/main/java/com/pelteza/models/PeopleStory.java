/*
 * Holds an id and url for one story item.
 */
package com.pelteza.models;

public class PeopleStory {

	public long id;
	public String url;

	public PeopleStory() {

	}
}
