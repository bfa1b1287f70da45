/*
 * Carries a feedback reply whose Boolean success flag stays null until it is set.
 */
package com.pelteza.api.response;

public class SendFeedbackResponse extends ServerResponse {
	
	//success indicator
	public Boolean success;

}
