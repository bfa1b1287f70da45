/*
 * Carries a chat id, who closed it, and a nullable closed flag.
 */
package com.pelteza.api.response;

public class CloseChatResponse extends ServerResponse {

	public long id;
	public long closedBy;
	public Boolean closed;
}
