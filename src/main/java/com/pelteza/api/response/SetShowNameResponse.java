package com.pelteza.api.response;

public class SetShowNameResponse extends ServerResponse {

	/**
	 * true - show full name
	 * false - don't show
	 */
	public boolean show;

}
