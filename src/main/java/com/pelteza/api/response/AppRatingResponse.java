/*
 * Reports a rating outcome; the integer success counts as true only when it equals 1.
 */
package com.pelteza.api.response;

public class AppRatingResponse extends ServerResponse {

	private int success;

	public boolean success() {
		return success == 1;
	}

}
