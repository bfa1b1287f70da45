/*
 * Carries the phone string and an integer deleted status for an account deletion.
 */
package com.pelteza.api.response;

public class DeleteAccountResponse extends ServerResponse {

	public String phone;
	public int deleted;

}
