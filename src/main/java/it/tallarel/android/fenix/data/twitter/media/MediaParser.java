/*
 * Resolves a tweet link to a media entity by trying a fixed chain of URL parsers in order and
 * stopping at the first non-null result. The site-specific parsers run before the extension-based
 * generic image check, and any link no parser matches becomes a web entity. The parsers hold no
 * fields and are shared through a static list filled once when the class loads.
 */
package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.WebEntity;

import java.util.ArrayList;
import java.util.List;

public class MediaParser {

	private static List<Parser> mediaParsers = new ArrayList<>();

	static {
		mediaParsers.add(new VineParser());
		mediaParsers.add(new InstagramParser());
		mediaParsers.add(new YoutubeParser());
		mediaParsers.add(new TwitpicParser());
		mediaParsers.add(new GenericImageParser());
	}

	public static MediaEntity parseUrl(String expandedUrl, String displayUrl) {
		MediaEntity entity = null;
		Uri expandedUri = Uri.parse(expandedUrl);

		if (expandedUri != null) {
			for (Parser parser : mediaParsers) {
				if ((entity = parser.parseUrl(expandedUri)) != null) {
					break;
				}
			}

			// No parser recognized the url: treat it as a plain web link
			if (entity == null) {
			    entity = new WebEntity(expandedUrl);
			}
		}

		return entity;
	}

	/**
	 * Contract for one kind of link: return an entity when the URL is recognized, or null so the
	 * chain moves on to the next parser.
	 */
	public interface Parser {

		public MediaEntity parseUrl(Uri url);

	}

}
