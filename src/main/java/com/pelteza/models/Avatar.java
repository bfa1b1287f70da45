package com.pelteza.models;

import android.net.Uri;

/**
 * A preset avatar of /account/avatar/list (wire {"id", "url"}); the id is what /account/avatar/set/{id} takes.
 */
public class Avatar {
	public long id;
	public String url;

	public long getId() {
		return id;
	}

	public Uri getImageUri() {
		return Uri.parse(url);
	}
}
