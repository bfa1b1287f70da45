/*
 * Holds an avatar reply in two private string fields, the picture's crc32 checksum and its image
 * data, which are read and written only through plain getters and setters.
 */
package com.pelteza.api.response;

public class SetAvatarResponse extends ServerResponse {

	public SetAvatarResponse() {
	}
	
	/**
	 * avatar crc32 code
	 */
	private String profileImageCrc32;
	
	private String profileImageData;

	public String getProfileImageCrc32() {
		return profileImageCrc32;
	}

	public void setProfileImageCrc32(String profileImageCrc32) {
		this.profileImageCrc32 = profileImageCrc32;
	}

	public String getProfileImageData() {
		return profileImageData;
	}

	public void setProfileImageData(String profileImageData) {
		this.profileImageData = profileImageData;
	}
	
}
