/*
 * Turns twitter4j entity data from tweets and direct messages into the app's TweetEntity and
 * MediaEntity lists, and provides the shared Jackson mapper that subclasses use to store those
 * lists as JSON. parseEntities builds the offset-sorted list of media, URL, hashtag and mention
 * spans used to mark up text. As a side effect it asks QuotedTweets to load any tweet that a URL
 * points to. parseMediaEntities builds the list of displayable images, GIFs and videos, including
 * media that MediaParser recognizes behind plain links. Both methods read extended media when a
 * status has any and fall back to the basic media array only when it has none.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.net.Uri;

import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.MediaParser;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.TwitterGifEntity;
import it.tallarel.android.fenix.util.QuotedTweets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

import twitter4j.EntitySupport;
import twitter4j.ExtendedMediaEntity;
import twitter4j.HashtagEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class BaseEntityFactory {

    /**
     * Shared by every subclass; it reads and writes fields directly, so the stored JSON follows
     * the entity classes' fields and not their getters.
     */
    protected static ObjectMapper jsonMapper = getDefaultJsonMapper();

    /**
     * Writer bound to the declared List<MediaEntity> type, used when saving media lists so they
     * match the collection type used to read them back.
     */
    protected static ObjectWriter mediaEntitiesWriter
            = jsonMapper.writerWithType(new TypeReference<List<MediaEntity>>() {});

    protected static ObjectMapper getDefaultJsonMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Fields of any visibility are serialized, while getters are ignored, which keeps computed
        // getter values out of the JSON.
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
        return mapper;
    }

    /**
     * Returns every text span of the status as a TweetEntity sorted by start offset, ready for
     * text markup; never null, and empty when the status has no entities.
     */
    protected static List<TweetEntity> parseEntities(EntitySupport status) {
        List<TweetEntity> entities = new ArrayList<>();

        if (status.getExtendedMediaEntities().length > 0) {
            // Keep only one extended media entity per display URL
            Map<String, TweetEntity> extendedTweetEntities = new HashMap<>();

            for (twitter4j.MediaEntity e : status.getExtendedMediaEntities()) {
                // The same display URL can appear on several extended media items, for example
                // several photos in one tweet, and only the first item seen for that URL is kept.
                if (!extendedTweetEntities.containsKey(e.getDisplayURL())) {
                    TweetEntity.Builder builder = new TweetEntity.Builder(TweetEntity.Type.MEDIA, e.getStart(), e.getEnd())
                            .isExtended(true)
                            .setDisplayText(e.getDisplayURL())
                            .setResourceUri(e.getMediaURL());

                    extendedTweetEntities.put(e.getDisplayURL(), builder.build());
                }
            }

            // HashMap values come out in no fixed order, which is harmless because the whole list
            // is sorted by offset at the end.
            entities.addAll(extendedTweetEntities.values());
        } else {
            // Used only when there are no extended media, so a photo never appears twice from both
            // arrays.
            for (twitter4j.MediaEntity e : status.getMediaEntities()) {
                TweetEntity.Builder builder = new TweetEntity.Builder(TweetEntity.Type.MEDIA, e.getStart(), e.getEnd())
                        .setDisplayText(e.getDisplayURL())
                        .setResourceUri(e.getMediaURL());

                entities.add(builder.build());
            }
        }

        for (URLEntity e : status.getURLEntities()) {
            TweetEntity.Builder builder = new TweetEntity.Builder(TweetEntity.Type.URL, e.getStart(), e.getEnd())
                    .setDisplayText(e.getDisplayURL())
                    .setResourceUri(e.getExpandedURL());

            entities.add(builder.build());

            // Any failure while detecting or loading a quoted tweet is swallowed, so a bad link
            // never stops the rest of the entities from being parsed.
            try {
                if (e.getExpandedURL().matches("^http.*twitter.com.*/status/[0-9]*(\\?.*)*$")) {
                    long tweetId = Long.parseLong(Uri.parse(e.getExpandedURL()).getLastPathSegment());
                    QuotedTweets.loadTweet(tweetId);
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        for (HashtagEntity e : status.getHashtagEntities()) {
            TweetEntity.Builder builder = new TweetEntity.Builder(TweetEntity.Type.HASHTAG, e.getStart(), e.getEnd())
                    .setResourceUri("#" + e.getText());

            entities.add(builder.build());
        }

        for (UserMentionEntity e : status.getUserMentionEntities()) {
            TweetEntity.Builder builder = new TweetEntity.Builder(TweetEntity.Type.USER_MENTION, e.getStart(), e.getEnd())
                    .setUserId(e.getId())
                    .setUserName(e.getName())
                    .setUserScreenName(e.getScreenName());

            entities.add(builder.build());
        }

        // The loops add entities grouped by kind, so this sort restores reading order. A mention
        // at offset 0 ends up before a URL at offset 20 even though URLs were added first.
        Collections.sort(entities, new Comparator<TweetEntity>() {
            @Override
            public int compare(TweetEntity firstEntity, TweetEntity secondEntity) {
                return firstEntity.getStart() - secondEntity.getStart();
            }
        });

        return entities;
    }

    /**
     * Returns the media that can be shown for the status, in the order they were found, with
     * link-based media after native ones. Items whose type or variants cannot be used are left
     * out.
     */
    protected static List<MediaEntity> parseMediaEntities(EntitySupport status) {
        List<MediaEntity> entities = new ArrayList<>();

        if (status.getExtendedMediaEntities().length > 0) {
            for (ExtendedMediaEntity e: status.getExtendedMediaEntities()) {
                if ("photo".equals(e.getType())) {
                    entities.add(new MediaEntity(MediaEntity.Type.IMAGE, e.getMediaURL(), e.getDisplayURL()));
                } else if ("animated_gif".equals(e.getType())) {
                    // An animated GIF is played from its first video variant. Without any variants
                    // the item is dropped.
                    ExtendedMediaEntity.Variant[] variants = e.getVideoVariants();
                    if (variants != null && variants.length > 0) {
                        TwitterGifEntity gif = new TwitterGifEntity(e.getMediaURL(), e.getDisplayURL(),
                                variants[0].getUrl());
                        entities.add(gif);
                    }
                } else if ("video".equals(e.getType())) {
                    ExtendedMediaEntity.Variant[] variants = e.getVideoVariants();
                    if (variants != null && variants.length > 0) {
                        ExtendedMediaEntity.Variant validVariant = null, fallbackVariant = null;
                        // The first MP4 variant is taken and ends the search. A WebM variant is
                        // used only if no MP4 exists, and then it is the last WebM seen, since
                        // each one overwrites the fallback.
                        for (ExtendedMediaEntity.Variant variant : variants) {
                            if ("video/mp4".equals(variant.getContentType())) {
                                validVariant = variant;
                                break;
                            } else if ("video/webm".equals(variant.getContentType())) {
                                fallbackVariant = variant;
                            }
                        }

                        if (validVariant == null) {
                            validVariant = fallbackVariant;
                        }

                        // A video with neither MP4 nor WebM variants is left out. Videos reuse the
                        // GIF entity type with the chosen variant's URL.
                        if (validVariant != null) {
                            TwitterGifEntity video = new TwitterGifEntity(e.getMediaURL(), e.getDisplayURL(),
                                    validVariant.getUrl());
                            entities.add(video);
                        }
                    }
                }
            }
        } else{
            for (twitter4j.MediaEntity e : status.getMediaEntities()) {
                // Without extended media, every basic media item is treated as an image, with no
                // display URL.
                entities.add(new MediaEntity(MediaEntity.Type.IMAGE, e.getMediaURL()));
            }
        }

        for (URLEntity e: status.getURLEntities()) {
            // Lets links to outside media hosts count as attachments; a null result means the link
            // is not media and is skipped.
            MediaEntity mediaEntity = MediaParser.parseUrl(e.getExpandedURL(), e.getDisplayURL());
            if (mediaEntity != null) {
                entities.add(mediaEntity);
            }
        }

        return entities;
    }

}
