/*
 * Wraps a single DetailsRequest describing one request.
 */
package com.pelteza.api.response;

import com.pelteza.models.DetailsRequest;

public class GetRequestInfoResponse extends ServerResponse {

	public DetailsRequest request;
}
