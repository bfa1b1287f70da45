package com.pelteza.api.response;

import com.pelteza.models.Avatar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.List;

/**
 * The preset avatars a user can pick (/account/avatar/list).
 */
public class GetAvatarListResponse extends ServerResponse {

	private List<Avatar> avatars;

	public List<Avatar> getAvatars() {
		return avatars;
	}

	/**
	 * Starts loading the avatar images into the image cache, so that the list shows them at once.
	 */
	public void prepareImages() {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		for (Avatar avatar : avatars) {
			imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(avatar.getImageUri()), null);
		}
	}
}
