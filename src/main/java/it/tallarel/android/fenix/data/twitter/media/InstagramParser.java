/*
 * Turns Instagram post links on three known hosts into image entities that point at the post's
 * large media endpoint, keeping the original link as the display URL.
 */
package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

import java.util.List;

public class InstagramParser implements MediaParser.Parser {

	@Override
	public MediaEntity parseUrl(Uri url) {
		MediaEntity entity = null;

		if (url != null) {
			String host = url.getHost();
			List<String> path = url.getPathSegments();

			boolean ok = "instagram.com".equals(host);
			ok |= "www.instagram.com".equals(host);
			ok |= "i.instagram.com".equals(host);
			// The host check runs first, and the && chain stops before path.get(0), so an empty
			// path never reaches that call.
			ok = ok && path != null && !path.isEmpty();
			ok = ok && "p".equals(path.get(0));

			if (ok) {
				entity = new MediaEntity(MediaEntity.Type.IMAGE, Uri.withAppendedPath(url, "media/?size=l")
						.toString(), url.toString());
				entity.setSubType(MediaEntity.SubType.INSTAGRAM);
			}
		}

		return entity;
	}

}
