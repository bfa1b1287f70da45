/*
 * Holds a hash and the regCompleted flag; isRegCompleted writes false into the flag when it is
 * null, then returns it.
 */
package com.pelteza.api.response;

public class RegisterStep1Response extends ServerResponse {

	public String hash;
	
	//user already completed registration procedure
	public Boolean regCompleted;

    public boolean isRegCompleted() {
        if (regCompleted == null) {
            regCompleted = new Boolean(false);
        }
        return regCompleted;
    }

}
