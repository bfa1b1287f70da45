package com.pelteza.models;

/**
 * A responder or viewer of a request, as AppGlobalPresenter reads them from GetRequestDetailsResponse.
 */
public class CloudPerson {
	public long id;
	public boolean isMe;
	public String requestTime;
}
