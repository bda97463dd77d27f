/*
 * Recognizes YouTube watch links and youtu.be short links, takes the video id from the v query
 * parameter or from the last path segment, and builds a YouTube entity from it.
 */
package it.tallarel.android.fenix.data.twitter.media;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.media.entity.YouTubeEntity;

public class YoutubeParser implements MediaParser.Parser {

    @Override
    public YouTubeEntity parseUrl(Uri url) {
        String host = url.getHost();
        String path = url.getPath();
        YouTubeEntity entity = null;

        // Only the exact www host with the exact /watch path matches; "youtube.com/watch" without
        // www falls through and returns null.
        if ("www.youtube.com".equals(host) && "/watch".equals(path)) {
            String videoId = url.getQueryParameter("v");
            entity = buildEntity(videoId, url);
        } else if ("youtu.be".equals(host)) {
            entity = buildEntity(url.getLastPathSegment(), url);
        }

        return entity;
    }

    private YouTubeEntity buildEntity(String videoId, Uri originalUrl) {
        return new YouTubeEntity(videoId, originalUrl);
    }

}
