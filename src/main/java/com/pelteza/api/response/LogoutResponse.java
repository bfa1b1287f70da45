/*
 * Carries a single isSuccess flag, false unless set.
 */
package com.pelteza.api.response;

public class LogoutResponse extends ServerResponse {
	public boolean isSuccess;

}
