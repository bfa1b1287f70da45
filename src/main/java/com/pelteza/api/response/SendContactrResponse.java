package com.pelteza.api.response;

public class SendContactrResponse extends ServerResponse {

	/**
	 * Идентификатор, под которым на сервере хранится запрос.
	 */
	public String connId;
	
	/**
	 * Идентификатор запроса.
	 */
	public String requestId;
	
}
