/*
 * Holds one page of requests, with the overall, incoming and outgoing totals and the page size.
 */
package com.pelteza.api.response;

import com.pelteza.models.DetailsRequest;

import java.util.List;

public class RequestsNewResponse extends ServerResponse {

    public int totalRequests;
    public int totalIncomingRequests;
    public int totalOutgoingRequests;
    
    public int requestsPerPage;
    public List<DetailsRequest> requests;

    public boolean hasResults() {
        // A null list and an empty list both count as no results.
        if (requests == null || requests.size() <= 0) {
            return false;
        }
        return true;
    }
    
}
