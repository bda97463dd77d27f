/*
 * Maps a tapped entity inside a tweet (hashtag, mention, media or link) to an action object whose
 * run method opens the matching screen or an outside app. getDefaultStrategy picks the subclass
 * from the entity type, and for links it inspects the URL: Twitter status links go to the tweet
 * viewer, links YoutubeParser recognises go to a YouTube player, and the rest go to the web. The
 * two link strategies read the internal-browser preference when run is called, not when built, so
 * a setting change affects strategies that already exist.
 */
package it.tallarel.android.fenix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.YoutubeParser;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.data.twitter.media.entity.YouTubeEntity;
import it.tallarel.android.fenix.ui.activity.ImageActivity;
import it.tallarel.android.fenix.ui.activity.SearchActivity;
import it.tallarel.android.fenix.ui.activity.TweetActivity;
import it.tallarel.android.fenix.ui.activity.UserActivity;
import it.tallarel.android.fenix.ui.activity.WebActivity;
import it.tallarel.android.fenix.util.Lists;

import java.util.ArrayList;

public class TweetEntityStrategyFactory {

    /**
     * Base for every action; mEntity is the tapped entity, and it is null only in the YouTube
     * case, which stores its parsed video instead.
     */
    public abstract static class TweetEntityStrategy {

        protected TweetEntity mEntity;

        public TweetEntityStrategy(TweetEntity entity) {
            mEntity = entity;
        }

        public abstract void run(Activity context);
    }

    /**
     * Unlike the media factory, a null entity throws here rather than giving a no-op; sourceTweet
     * is kept only for MEDIA entities.
     */
    public TweetEntityStrategy getDefaultStrategy(TweetEntity entity, Tweet sourceTweet) {

        TweetEntityStrategy strategy;

        if (entity == null) {
            throw new IllegalArgumentException("Entity cannot be null");
        } else {

            switch (entity.getType()) {
                case HASHTAG:
                    strategy = new HashtagDefaultStrategy(entity);
                    break;

                case USER_MENTION:
                    strategy = new UserMentionDefaultStrategy(entity);
                    break;

                case MEDIA:
                    strategy = new MediaDefaultStrategy(entity, sourceTweet);
                    break;

                case URL:
                    // A URL whose path ends in /status/ and digits opens in the tweet viewer. The
                    // pattern leaves its dots unescaped.
                    if (entity.getResourceUri().matches("^http.*twitter.com.*/status/[0-9]+$")) {
                        strategy = new TweetDefaultStrategy(entity);
                    } else {

                        // Maybe it's a YouTube video...
                        YoutubeParser parser = new YoutubeParser();
                        // A null result means the link is not a recognised YouTube URL, and the
                        // generic URL action is used.
                        YouTubeEntity youTubeEntity = parser.parseUrl(Uri.parse(entity.getResourceUri()));

                        if (youTubeEntity != null) {
                            strategy = new YouTubeDefaultStrategy(youTubeEntity);
                        } else {
                            strategy = new UrlDefaultStrategy(entity);
                        }

                    }

                    break;

                default:
                    throw new IllegalArgumentException("No default strategy for entity of type " + entity.getType().name());
            }
        }

        return strategy;

    }

    private class TweetDefaultStrategy extends TweetEntityStrategy {

        public TweetDefaultStrategy(TweetEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {

            // The last path segment is the numeric status id, as the pattern above requires.
            String tid = Uri.parse(mEntity.getResourceUri()).getLastPathSegment();

            // With no path segment, nothing opens.
            if (tid != null) {
                TweetActivity.start(context, Long.parseLong(tid));
            }

        }
    }

    private class UrlDefaultStrategy extends TweetEntityStrategy {

        public UrlDefaultStrategy(TweetEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The internal-browser preference defaults to true, so with no stored value links open
            // in WebActivity.
            boolean internal = sp.getBoolean(context.getString(R.string.pref_key_internal_browser), true);
            Intent i;

            // Links whose host is play.google.com, compared ignoring case, always go to an outside
            // viewer whatever the preference says.
            if ("play.google.com".equalsIgnoreCase(Uri.parse(mEntity.getResourceUri()).getHost())) {
                internal = false;
            }

            if (internal) {
                i = new Intent(context, WebActivity.class);
                i.putExtra("arg_url", mEntity.getResourceUri());
                context.startActivity(i);
            } else {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mEntity.getResourceUri()));
                // This flag clears the outside viewer from this task when the task is reset, so
                // relaunching the app from the launcher returns to the app rather than to the
                // browser.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(i);
            }

        }
    }

    private class YouTubeDefaultStrategy extends TweetEntityStrategy {

        private YouTubeEntity mYouTubeEntity;

        /**
         * Passes null to the base class because the parsed YouTubeEntity, not a TweetEntity,
         * carries the video id and URL.
         */
        public YouTubeDefaultStrategy(YouTubeEntity entity) {
            super(null);
            mYouTubeEntity = entity;
        }

        @Override
        public void run(Activity context) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean internal = sp.getBoolean(context.getString(R.string.pref_key_internal_browser), true);

            // With the preference on, the standalone YouTube player is tried first; with it off,
            // the URL goes straight to an outside viewer.
            if (internal) {
                boolean autoplay = true;
                boolean lightboxMode = true;

                Intent intent;

                // The player starts at 0 ms with autoplay in lightbox mode when the API service
                // reports SUCCESS; otherwise the video URL goes to any viewer.
                if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) == YouTubeInitializationResult.SUCCESS) {
                    intent = YouTubeStandalonePlayer.createVideoIntent(context, "YOUR_YOUTUBE_API_KEY", mYouTubeEntity.getVideoId(), 0, autoplay, lightboxMode);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mYouTubeEntity.getVideoUrl()));
                }

                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mYouTubeEntity.getVideoUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(intent);
            }

        }
    }

    private class HashtagDefaultStrategy extends TweetEntityStrategy {

        public HashtagDefaultStrategy(TweetEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {
            // The hashtag's resource URI string is used as the search query.
            SearchActivity.start(context, mEntity.getResourceUri());
        }
    }

    private class UserMentionDefaultStrategy extends TweetEntityStrategy {

        public UserMentionDefaultStrategy(TweetEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {
            // Opens the profile by screen name and display name; the last argument is passed as
            // null.
            UserActivity.launch(context, mEntity.getUserScreenName(), mEntity.getUserName(), null);
        }
    }

    private class MediaDefaultStrategy extends TweetEntityStrategy {

        private Tweet mSourceTweet;

        public MediaDefaultStrategy(TweetEntity entity, Tweet sourceTweet) {
            super(entity);
            mSourceTweet = sourceTweet;
        }

        @Override
        public void run(Activity context) {


            // For an extended entity, this gathers every media entity of the source tweet whose
            // display URL equals this entity's display text, in the tweet's order, and opens them
            // as a gallery at index 0; if none match, the gallery gets an empty list.
            if (mEntity.getExtended()) {

                ArrayList<MediaEntityWrapper> entities = Lists.emptyList();
                MediaEntityWrapper wrapper;

                // Needs a non-null mSourceTweet here; it comes from the MEDIA branch of
                // getDefaultStrategy.
                for (MediaEntity entity : mSourceTweet.getMediaEntities()) {

                    if (mEntity.getDisplayText().equals(entity.getDisplayUrl())) {
                        wrapper = new MediaEntityWrapper(entity, mSourceTweet);
                        entities.add(wrapper);
                    }
                }

                ImageActivity.start(context, entities, 0);

            } else {
                // Otherwise builds a single IMAGE media entity from the entity's resource URI and
                // opens it with its source tweet.
                ImageActivity.start(context, new MediaEntityWrapper(new MediaEntity(MediaEntity.Type.IMAGE, mEntity.getResourceUri()), mSourceTweet));
            }
        }
    }

}
