/*
 * Holds a message list for one request id, with closed, closedBy, blocked and userbBlocked held as
 * integers.
 */
package com.pelteza.api.response;

import com.pelteza.models.Message;

import java.util.List;

public class GetAllMessagesResponse extends ServerResponse {
	
	public List<Message> msg;
	public long requestId;
	public int closed;
	public int closedBy;
	public int blocked;
	public int userbBlocked;
	
}
