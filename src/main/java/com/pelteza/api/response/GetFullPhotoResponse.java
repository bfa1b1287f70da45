/*
 * Carries a photo id, its crc32 string and the image data string.
 */
package com.pelteza.api.response;

public class GetFullPhotoResponse extends ServerResponse {
	public long id;
	public String profileImageCrc32;
	public String profileImageData;
}
