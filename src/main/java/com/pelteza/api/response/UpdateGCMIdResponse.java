/*
 * Holds the reply to a GCM id update as an integer success field.
 */
package com.pelteza.api.response;

public class UpdateGCMIdResponse extends ServerResponse {

	public int success;
	
}
