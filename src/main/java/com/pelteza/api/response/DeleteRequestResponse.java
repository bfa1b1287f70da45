/*
 * Carries a request id and a nullable flag saying whether it was deleted.
 */
package com.pelteza.api.response;

public class DeleteRequestResponse extends ServerResponse {

	public long id;
	public Boolean deleted;

}
