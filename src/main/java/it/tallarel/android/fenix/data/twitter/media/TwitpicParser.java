/*
 * Maps any twitpic.com link to an image entity whose URL is built by putting the link's path under
 * the site's full-size image route.
 */
package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

public class TwitpicParser implements MediaParser.Parser {

	@Override
	public MediaEntity parseUrl(Uri url) {
		MediaEntity entity = null;

		if (url != null && "twitpic.com".equals(url.getHost())) {
			String imageId = url.getPath();
			String imageUrl = "http://twitpic.com/show/full/" + imageId;
			entity = new MediaEntity(MediaEntity.Type.IMAGE, imageUrl);
		}

		return entity;
	}

}
