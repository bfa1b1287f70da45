/*
 * Carries one language string, set at construction, as an event object.
 */
package com.pelteza.models;

public class ChangeLanguageEvent {
	public String lang;

	public ChangeLanguageEvent(String lang){
		this.lang=lang;
	}
}
