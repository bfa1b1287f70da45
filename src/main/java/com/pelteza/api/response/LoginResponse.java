/*
 * Carries login results: user id, authtoken, API base URL, country and a nullable regCompleted
 * flag.
 */
package com.pelteza.api.response;

public class LoginResponse extends ServerResponse {

	public String userId;
	public String authtoken;
	public String apiBaseUrl;
	public String country;
	public Boolean regCompleted;
}
