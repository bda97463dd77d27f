/*
 * Turns tweet media into an action that opens a viewer. The getDefaultStrategy overloads pick a
 * MediaEntityStrategy subclass from either a media list or a single entity's type and subtype, and
 * the caller later calls run with an Activity to launch it. The list overload sends a one-item
 * list down the single-entity path and larger lists to a multi-image gallery. Strategies keep what
 * they need from creation and receive only an Activity at run time.
 */
package it.tallarel.android.fenix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntityWrapper;
import it.tallarel.android.fenix.data.twitter.media.entity.YouTubeEntity;
import it.tallarel.android.fenix.ui.activity.ImageActivity;
import it.tallarel.android.fenix.ui.activity.InstagramActivity;
import it.tallarel.android.fenix.ui.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaEntityStrategyFactory {

    /**
     * Base of every action here; mEntity is the media to open, and it is null for the gallery and
     * empty cases, which keep their own data.
     */
    public abstract static class MediaEntityStrategy {

        protected MediaEntity mEntity;

        public MediaEntityStrategy(MediaEntity entity) {
            mEntity = entity;
        }

        public abstract void run(Activity context);
    }

    /**
     * Chooses by list size: null or empty gives a no-op, one item unwraps to its entity and source
     * tweet, and two or more open a gallery. For example, a list of three with position 1 opens
     * the gallery on the second item; position is not range-checked here.
     */
    public MediaEntityStrategy getDefaultStrategy(List<MediaEntityWrapper> entities, int position) {
        MediaEntityStrategy strategy;

        if (entities == null || entities.isEmpty()) {
            strategy = new EmptyStrategy();
        } else if (entities.size() == 1) {
            strategy = getDefaultStrategy(entities.get(0).mediaEntity, entities.get(0).sourceTweet);
        } else {
            strategy = new MultipleImagesDefaultStrategy(entities, position);
        }

        return strategy;
    }


    /**
     * Same as the three-argument form with no source view.
     */
    public MediaEntityStrategy getDefaultStrategy(MediaEntity entity, Tweet sourceTweet) {
        return getDefaultStrategy(entity, sourceTweet, null);
    }


    /**
     * A null entity gives a no-op rather than failing, while any type other than YOUTUBE_VIDEO or
     * IMAGE throws IllegalArgumentException.
     */
    public MediaEntityStrategy getDefaultStrategy(MediaEntity entity, Tweet sourceTweet, View sourceView) {

        MediaEntityStrategy strategy;

        if (entity == null) {
            strategy = new EmptyStrategy();
        } else {

            switch (entity.getType()) {
                case YOUTUBE_VIDEO:
                    strategy = new YouTubeDefaultStrategy(entity);
                    break;

                case IMAGE:
                    // A null subtype or one not listed falls through to the plain image viewer;
                    // Vine and Twitter GIF subtypes both go to the video viewer.
                    if (entity.getSubType() != null) {

                        if (entity.getSubType() == MediaEntity.SubType.INSTAGRAM) {
                            strategy = new InstagramDefaultStrategy(entity, sourceTweet);
                            break;
                        } else if (entity.getSubType() == MediaEntity.SubType.VINE) {
                            strategy = new VineDefaultStrategy(entity);
                            break;
                        } else if (entity.getSubType() == MediaEntity.SubType.TWITTER_GIF) {
                            strategy = new TwitterGifDefaultStrategy(entity);
                            break;
                        }
                    }
                    strategy = new ImageDefaultStrategy(entity, sourceTweet, sourceView);
                    break;

                default:
                    throw new IllegalArgumentException("No default strategy for entity of type " + entity.getType().name());
            }
        }

        return strategy;

    }

    /**
     * run throws ClassCastException unless mEntity is a YouTubeEntity; the factory builds this
     * only for the YOUTUBE_VIDEO type.
     */
    private class YouTubeDefaultStrategy extends MediaEntityStrategy {

        public YouTubeDefaultStrategy(MediaEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {

            YouTubeEntity youTubeEntity = (YouTubeEntity) mEntity;

            boolean autoplay = true;
            boolean lightboxMode = true;

            Intent intent;

            // When the YouTube API service reports SUCCESS, the standalone player starts at 0 ms
            // with autoplay in lightbox mode; otherwise the video URL goes to any app that can
            // view it.
            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) == YouTubeInitializationResult.SUCCESS) {
                intent = YouTubeStandalonePlayer.createVideoIntent(context, "YOUR_YOUTUBE_API_KEY", youTubeEntity.getVideoId(), 0, autoplay, lightboxMode);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(youTubeEntity.getVideoUrl()));
            }

            context.startActivity(intent);

        }
    }

    private class ImageDefaultStrategy extends MediaEntityStrategy {

        private View mSourceView;
        private Tweet mSourceTweet;

        public ImageDefaultStrategy(MediaEntity entity, Tweet sourceTweet, View sourceView) {
            super(entity);
            mSourceView = sourceView;
            mSourceTweet = sourceTweet;
        }

        @Override
        public void run(Activity context) {
            // Wraps the entity with its source tweet so the viewer receives both as one item.
            ImageActivity.start(context, new MediaEntityWrapper(mEntity, mSourceTweet));
        }
    }

    private class InstagramDefaultStrategy extends MediaEntityStrategy {

        private Tweet mSourceTweet;

        public InstagramDefaultStrategy(MediaEntity entity, Tweet sourceTweet) {
            super(entity);
            mSourceTweet = sourceTweet;
        }

        @Override
        public void run(Activity context) {
            InstagramActivity.start(context, new MediaEntityWrapper(mEntity, mSourceTweet));
        }
    }

    private class VineDefaultStrategy extends MediaEntityStrategy {

        public VineDefaultStrategy(MediaEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {
            VideoActivity.start(context, mEntity);
        }
    }

    private class TwitterGifDefaultStrategy extends MediaEntityStrategy {

        public TwitterGifDefaultStrategy(MediaEntity entity) {
            super(entity);
        }

        @Override
        public void run(Activity context) {
            VideoActivity.start(context, mEntity);
        }
    }

    /**
     * run casts the stored list to ArrayList, so the list given to the factory must be an
     * ArrayList at run time or ClassCastException is thrown.
     */
    private class MultipleImagesDefaultStrategy extends MediaEntityStrategy {

        private List<MediaEntityWrapper> mEntities;
        private int mInitialPosition;

        public MultipleImagesDefaultStrategy(List<MediaEntityWrapper> entities, int initialPosition) {
            super(null);
            mEntities = entities;
            mInitialPosition = initialPosition;
        }

        @Override
        public void run(Activity context) {
            ImageActivity.start(context, (ArrayList) mEntities, mInitialPosition);
        }
    }


    /**
     * Returned for missing media so callers can call run without a null check; run does nothing.
     */
    private class EmptyStrategy extends MediaEntityStrategy {

        public EmptyStrategy() {
            super(null);
        }

        @Override
        public void run(Activity context) {
            return;
        }
    }

}
