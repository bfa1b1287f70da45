/*
 * Carries a user id and a blocked flag initialized to false.
 */
package com.pelteza.api.response;

public class BlockUserResponse extends ServerResponse {

	public Boolean userBlocked = false;
	public long id;

}
