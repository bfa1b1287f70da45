/*
 * Tracks a photo upload and a name upload; a part not requested starts as done, so new
 * ProfileUpdateCallback(true, false) is finished once photoUpdated() is called.
 */
package com.pelteza.api.response;

public class ProfileUpdateCallback {
	private boolean photoUpdated;
	private boolean nameUpdated;

	public ProfileUpdateCallback(boolean uploadAvatar, boolean uploadName) {
		photoUpdated = !uploadAvatar;
		nameUpdated = !uploadName;
	}

	public boolean isFinished() {
		return photoUpdated && nameUpdated;
	}

	public void photoUpdated() {
		photoUpdated = true;
	}

	public void nameUpdated() {
		nameUpdated = true;
	}
}
