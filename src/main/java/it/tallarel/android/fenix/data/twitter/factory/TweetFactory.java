/*
 * Converts tweets between three forms: twitter4j Status objects from the API, the app's Tweet
 * model, and ContentValues rows for a local table. toContentValues flattens a Status into a row
 * whose column names newTweet(Cursor) reads back, with booleans as integers, times as epoch
 * milliseconds and entity lists as JSON strings. Both Status paths unwrap a retweet the same way,
 * so the model and the row describe the original tweet plus who retweeted it.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.content.ContentValues;
import android.database.Cursor;

import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.type.TypeFactory;

import twitter4j.Status;

public class TweetFactory extends BaseEntityFactory {

    /**
     * Rebuilds a Tweet from the cursor's current row, which must be positioned and expose every
     * column named here; a null cursor yields null instead of an exception.
     */
    public static Tweet newTweet(Cursor cursor) {
        if (cursor == null) return null;
        Tweet tweet = new Tweet();
        tweet.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        tweet.setText(cursor.getString(cursor.getColumnIndex("text")));
        tweet.setTime(new Date(cursor.getLong(cursor.getColumnIndex("time"))));
        // Flags are stored as integers, so any positive value reads as true.
        tweet.setRetweet(cursor.getInt(cursor.getColumnIndex("is_retweet")) > 0);
        tweet.setOriginalId(cursor.getLong(cursor.getColumnIndex("retweet_original_id")));
        // Rows saved by toContentValues for a plain tweet carry no retweet_* values, so these
        // fields only mean something when is_retweet is set.
        tweet.setRetweetTime(new Date(cursor.getLong(cursor.getColumnIndex("retweet_time"))));
        tweet.setRetweetUsername(cursor.getString(cursor.getColumnIndex("retweet_username")));
        tweet.setRetweetUserId(cursor.getLong(cursor.getColumnIndex("retweet_user_id")));
        tweet.setFavorited(cursor.getInt(cursor.getColumnIndex("is_favorited")) > 0);
        tweet.setRetweetedByMe(cursor.getInt(cursor.getColumnIndex("is_retweeted_by_me")) > 0);
        tweet.setReplyStatusId(cursor.getLong(cursor.getColumnIndex("in_reply_to_status_id")));
        SimpleUser user = new SimpleUser();
        user.setId(cursor.getLong(cursor.getColumnIndex("user_id")));
        user.setName(cursor.getString(cursor.getColumnIndex("user_name")));
        user.setScreenName(cursor.getString(cursor.getColumnIndex("user_screen_name")));
        user.setProfileImageUrl(cursor.getString(cursor.getColumnIndex("user_profile_image_url")));
        tweet.setUser(user);

        tweet.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        tweet.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        tweet.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

        // Both lists are stored as JSON arrays and read back into typed lists; if the media JSON
        // fails, the tweet entities are skipped too and the partly filled tweet is still returned.
        try {
            String entitiesJson = cursor.getString(cursor.getColumnIndex("media_entities"));
            tweet.setMediaEntities((List<MediaEntity>) jsonMapper.readValue(entitiesJson, TypeFactory.defaultInstance().constructCollectionType(List.class, MediaEntity.class)));
            entitiesJson = cursor.getString(cursor.getColumnIndex("tweet_entities"));
            tweet.setTweetEntities((List<TweetEntity>) jsonMapper.readValue(entitiesJson, TypeFactory.defaultInstance().constructCollectionType(List.class, TweetEntity.class)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Retweet count, favourite count and source are never written to a row, so this path never
        // sets them.
        return tweet;
    }

    /**
     * For a retweet, the outer status supplies only the retweeter and the retweet time, then
     * status is swapped for the retweeted one so every later field describes the original: if B
     * retweets A's tweet, id is the retweet's id, originalId is A's tweet id, user is A and
     * retweetUsername is B's screen name.
     */
    public static Tweet newTweet(Status status) {
        Tweet tweet = new Tweet();
        tweet.setId(status.getId());
        if (status.isRetweet()) {
            tweet.setRetweet(true);
            tweet.setRetweetUsername(status.getUser().getScreenName());
            tweet.setRetweetUserId(status.getUser().getId());
            tweet.setRetweetTime(status.getCreatedAt());
            status = status.getRetweetedStatus();
            tweet.setOriginalId(status.getId());
        }
        SimpleUser user = new SimpleUser();
        user.setId(status.getUser().getId());
        user.setName(status.getUser().getName());
        user.setScreenName(status.getUser().getScreenName());
        // The original-size image is used here, while toContentValues stores the bigger-size URL,
        // so a tweet reloaded from a row holds a different image URL.
        user.setProfileImageUrl(status.getUser().getOriginalProfileImageURL());
        tweet.setUser(user);
        tweet.setText(status.getText());
        tweet.setTime(status.getCreatedAt());
        tweet.setFavorited(status.isFavorited());
        tweet.setRetweetedByMe(status.isRetweetedByMe());
        tweet.setReplyStatusId(status.getInReplyToStatusId());
        tweet.setRetweetCount(status.getRetweetCount());
        tweet.setFavoriteCount(status.getFavoriteCount());
        tweet.setSource(status.getSource());
        tweet.setMediaEntities(parseMediaEntities(status));
        tweet.setTweetEntities(parseEntities(status));

        // Location and place are optional on a status; without them these fields stay unset.
        if (status.getGeoLocation() != null) {
            tweet.setLatitude(status.getGeoLocation().getLatitude());
            tweet.setLongitude(status.getGeoLocation().getLongitude());
        }
        if (status.getPlace() != null) {
            tweet.setPlace(status.getPlace().getFullName());
        }
        return tweet;
    }

    /**
     * Mirrors the retweet unwrapping of newTweet(Status), so a retweet row keeps the retweet's _id
     * but the original tweet's text, author and time, tagged with the given account.
     */
    public static ContentValues toContentValues(Status status, long currentAccountId) {
        ContentValues values = new ContentValues();
        values.put("_id", status.getId());
        values.put("account_id", currentAccountId);

        // Retweet columns are written only for retweets, so a plain tweet's row leaves them
        // absent.
        if (status.isRetweet()) {
            values.put("is_retweet", status.isRetweet());
            values.put("retweet_username", status.getUser().getScreenName());
            values.put("retweet_user_id", status.getUser().getId());
            values.put("retweet_time", status.getCreatedAt().getTime());
            status = status.getRetweetedStatus();
            values.put("retweet_original_id", status.getId());
        }
        values.put("text", status.getText());
        values.put("time", status.getCreatedAt().getTime());
        values.put("is_favorited", status.isFavorited());
        values.put("is_retweeted_by_me", status.isRetweetedByMe());
        values.put("in_reply_to_status_id", status.getInReplyToStatusId());
        values.put("in_reply_to_user_id", status.getInReplyToUserId());
        values.put("in_reply_to_user_screen_name", status.getInReplyToScreenName());
        values.put("user_id", status.getUser().getId());
        values.put("user_name", status.getUser().getName());
        values.put("user_screen_name", status.getUser().getScreenName());
        values.put("user_profile_image_url", status.getUser().getBiggerProfileImageURL());

        if (status.getGeoLocation() != null) {
            values.put("latitude", status.getGeoLocation().getLatitude());
            values.put("longitude", status.getGeoLocation().getLongitude());
        }
        if (status.getPlace() != null) {
            values.put("place", status.getPlace().getFullName());
        }

        // Each list has its own try block, so a serialization failure drops only that column, not
        // the other list or the row.
        try {
            values.put("media_entities", mediaEntitiesWriter.writeValueAsString(parseMediaEntities(status)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            values.put("tweet_entities", jsonMapper.writeValueAsString(parseEntities(status)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return values;
    }

}
