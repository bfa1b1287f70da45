package com.pelteza.api.response;

public class SendChatMessageResponse extends ServerResponse {
	
	/**
	 * request id of current conversation (chat)
	 */
	public long requestId;

    /**
     * user`s status
     * 0 - active
     */
    public int userStatus;

    public Boolean blocked;

    public Boolean userblocked;

    public boolean isUserBlocked() {
        if (userblocked == null) {
            userblocked = false;
        }
        return userblocked;
    }

    public boolean isUserActive() {
        return userStatus == 0;
    }
    /**
	 * server instance time of this response
	 */
	public long ts;
	
	/**
	 * id of this message in local db
	 */
	public int lId;
	
	/**
	 * message id assigned by gateway
	 */
	public String gId;
	
	public Boolean closed;
	
	public long closedBy;

}
