/*
 * Carries a phone string and two flags, both initialized to true.
 */
package com.pelteza.api.response;

public class CheckPhoneResponse extends ServerResponse {

	public String phone;
	public Boolean phoneRegistered = true;
	public Boolean contactNotifiedBySMS = true;
}
