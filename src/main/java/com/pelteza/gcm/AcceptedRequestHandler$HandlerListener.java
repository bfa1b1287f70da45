package com.pelteza.gcm;

import com.pelteza.models.DetailsRequest;

public interface AcceptedRequestHandler$HandlerListener {
    void onRequestAccepted(DetailsRequest request, boolean hasContact);
    void onRequestError(DetailsRequest request, HandlerError error, boolean hasContact);
}
