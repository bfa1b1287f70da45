/*
 * Carries the lang string returned after a language change.
 */
package com.pelteza.api.response;

public class ChangeLanguageResponse extends ServerResponse {

	public String lang;

}
