/*
 * Carries the profile image crc32 string returned after deleting the image.
 */
package com.pelteza.api.response;

public class DeleteProfileImageResponse extends ServerResponse {

	public String profileImageCrc32;

}
