/*
 * Holds one page of inbox requests with paging numbers and unread, incoming and outgoing totals.
 */
package com.pelteza.api.response;

import com.pelteza.models.DetailsRequest;

import java.util.List;

public class GetInboxResponse extends ServerResponse {

	public List<DetailsRequest> requests;
	public int pageCurrent;
	public int pagesTotal;
	public int requestsPerPage;

	public int totalRequests;
	public int unreadMessages;
	public int unreadRequests;
	public int totalIncomingRequests;
	public int totalOutgoingRequests;

	public boolean hasResults() {
		return requests != null && requests.size() > 0;
	}

	/**
	 * True when the current page equals the total, e.g. page 3 of 3; with both 0 it is also true.
	 */
	public boolean islastPage() {
		return pageCurrent == pagesTotal;
	}
}
