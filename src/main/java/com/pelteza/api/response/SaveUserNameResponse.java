package com.pelteza.api.response;

public class SaveUserNameResponse extends ServerResponse {
	
	/**
	 * user's full name
	 */
	public String fullname;

}
