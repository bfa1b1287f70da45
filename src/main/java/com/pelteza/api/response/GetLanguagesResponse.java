/*
 * Carries the available Lang entries as an array.
 */
package com.pelteza.api.response;

import com.pelteza.models.Lang;

public class GetLanguagesResponse extends ServerResponse {

	public Lang[] languages;
}
