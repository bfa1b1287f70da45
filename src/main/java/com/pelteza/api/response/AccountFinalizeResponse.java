/*
 * Holds account-finalization error codes and a registration flag whose null value reads as false.
 */
package com.pelteza.api.response;

public class AccountFinalizeResponse extends ServerResponse {

	public static final String FULL_NAME_REQUIRED = "FULL_NAME_REQUIRED";
	public static final String ERROR_AVATAR_REQUIRED = "AVATAR_REQUIRED";
	public static final String INSUFFICIENT_PROF_IDS = "INSUFFICIENT_PROF_IDS";
	private Boolean regCompleted;

	/**
	 * A missing regCompleted is replaced by false and stored, so later calls also return false.
	 */
	public boolean isRegCompleted() {
		if (regCompleted == null) {
			regCompleted = new Boolean(false);
		}

		return regCompleted;
	}

}
