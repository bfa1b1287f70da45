/*
 * Carries an integer success value and the three base URL strings.
 */
package com.pelteza.api.response;

public class PingResponse extends ServerResponse {

	public int success;
	public String apiBaseUrl;
	public String redirBaseUrl;
	public String resBaseUrl;

}
