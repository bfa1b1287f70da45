/*
 * Holds messages as an array, the request id as a string, and closed and block states as Boolean
 * flags.
 */
package com.pelteza.api.response;

import com.pelteza.models.Message;

public class GetMessagesByIdsResponse extends ServerResponse {

	public Message[] msg;
	public String requestId;
	public Boolean closed;
	public long closedBy;
	public Boolean userBlocked;
	public Boolean blocked;
}
