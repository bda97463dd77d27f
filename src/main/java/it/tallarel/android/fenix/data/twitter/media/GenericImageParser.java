/*
 * Recognizes URLs whose path ends in a common image extension and wraps them as image entities;
 * any other input returns null so another parser can try.
 */
package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

public class GenericImageParser implements MediaParser.Parser {

	@Override
	public MediaEntity parseUrl(Uri url) {
		MediaEntity entity;

		// The match ignores case and is anchored at the end of the path, so "/a/B.PNG" matches but
		// "/a.png/x" does not.
		if (url != null && url.getPath() != null && url.getPath().matches("(?i).*\\.(jpg|png|gif|bmp)$")) {
			entity = new MediaEntity(MediaEntity.Type.IMAGE, url.toString());
		} else {
			entity = null;
		}

		return entity;
	}

}
