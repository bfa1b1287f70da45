/*
 * Holds a rating request id as a string.
 */
package com.pelteza.api.response;

public class RateRequestResponse extends ServerResponse {

	public String requestId;

	/**
	 * Parses the id, returning 0 when it is null or not a number, e.g. "42" gives 42 and "x" gives
	 * 0.
	 */
	public long getRequestId() {
		long id = 0;
		try {
			id = Long.parseLong(requestId);
		} catch (Exception e) {
		}
		return id;
	}

}
