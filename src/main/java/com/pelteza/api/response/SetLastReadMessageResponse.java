/*
 * Holds the reply to marking a chat message as last read, including whether the chat is closed and
 * who closed it.
 */
package com.pelteza.api.response;

import com.google.gson.annotations.SerializedName;

public class SetLastReadMessageResponse extends ServerResponse {
	
	public long requestId;
	
	public int lastReadLocalId;
	
	public Boolean closed;

	public long closedBy;

    /**
     * The JSON key userBlocked fills blockedByMe, which starts as false; the key blocked fills
     * blockedByUser.
     */
    @SerializedName("userBlocked")
	public Boolean blockedByMe = false;

    @SerializedName("blocked")
	public Boolean blockedByUser;
}
