/*
 * Holds the share flag returned after changing whether the name is shared.
 */
package com.pelteza.api.response;

public class SetShareNameResponse extends ServerResponse {

	public boolean share;

}
