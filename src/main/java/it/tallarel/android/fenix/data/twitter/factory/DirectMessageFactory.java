/*
 * Builds the app's DirectMessage either from a database row or from a twitter4j message, and turns
 * a twitter4j message into ContentValues whose column names match what the Cursor reader expects.
 * Each message is tied to one other party: the sender when the current account received it,
 * otherwise the recipient, with the direction recording which case applied. Entity lists are
 * parsed through BaseEntityFactory and stored as JSON strings in two text columns, then decoded
 * again with the shared mapper when rows are read.
 */
package it.tallarel.android.fenix.data.twitter.factory;

import android.content.ContentValues;
import android.database.Cursor;

import it.tallarel.android.fenix.data.twitter.DirectMessage;
import it.tallarel.android.fenix.data.twitter.SimpleUser;
import it.tallarel.android.fenix.data.twitter.TweetEntity;
import it.tallarel.android.fenix.data.twitter.media.entity.MediaEntity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.type.TypeFactory;

import twitter4j.User;

public class DirectMessageFactory extends BaseEntityFactory {

    /**
     * Reads the row the cursor is already positioned on. A null cursor gives a null message, and
     * the caller is responsible for moving the cursor.
     */
    public static DirectMessage newDirectMessage(Cursor c) {
        DirectMessage dm;

        if (c == null) {
            dm = null;
        } else {
            dm = new DirectMessage();

            dm.setId(c.getLong(c.getColumnIndex("_id")));
            dm.setText(c.getString(c.getColumnIndex("text")));
            dm.setTime(new Date(c.getLong(c.getColumnIndex("time"))));
            dm.setDirection(c.getInt(c.getColumnIndex("direction")));

            SimpleUser user = new SimpleUser();
            user.setId(c.getLong(c.getColumnIndex("user_id")));
            user.setName(c.getString(c.getColumnIndex("user_name")));
            user.setScreenName(c.getString(c.getColumnIndex("user_screen_name")));
            user.setProfileImageUrl(c.getString(c.getColumnIndex("user_profile_image_url")));

            dm.setUser(user);

            // If the JSON cannot be decoded, the error is only printed. The message is still
            // returned with its other fields set but its entity lists left unset.
            try {
                String encodedMediaEntities = c.getString(c.getColumnIndex("media_entities"));
                // A collection type is built with TypeFactory because a raw List.class alone would
                // not tell Jackson the element class.
                dm.setMediaEntities((List<MediaEntity>) jsonMapper.readValue(encodedMediaEntities,
                        TypeFactory.defaultInstance().constructCollectionType(List.class, MediaEntity.class)));

                String encodedTweetEntities = c.getString(c.getColumnIndex("tweet_entities"));
                dm.setTweetEntities((List<TweetEntity>) jsonMapper.readValue(encodedTweetEntities,
                        TypeFactory.defaultInstance().constructCollectionType(List.class, TweetEntity.class)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dm;
    }

    public static DirectMessage newDirectMessage(twitter4j.DirectMessage message, long currentAccountId) {
        DirectMessage dm = new DirectMessage();

        dm.setId(message.getId());
        dm.setText(message.getText());
        dm.setTime(message.getCreatedAt());

        // Direction: 0 = received by the current account, 1 = sent by it
        User dmUser;
        // For example, with current account 42, a message from user 7 to 42 stores user 7 as
        // DIRECTION_IN. A message from 42 to user 7 also stores user 7, but as DIRECTION_OUT.
        if (message.getRecipient().getId() == currentAccountId) {
            dmUser = message.getSender();
            dm.setDirection(DirectMessage.DIRECTION_IN);
        } else {
            dmUser = message.getRecipient();
            dm.setDirection(DirectMessage.DIRECTION_OUT);
        }

        SimpleUser user = new SimpleUser();
        user.setId(dmUser.getId());
        user.setName(dmUser.getName());
        user.setScreenName(dmUser.getScreenName());
        user.setProfileImageUrl(dmUser.getBiggerProfileImageURL());

        dm.setUser(user);
        // Entities are parsed from the live message, the same way toContentValues does before it
        // stores them.
        dm.setMediaEntities(BaseEntityFactory.parseMediaEntities(message));
        dm.setTweetEntities(BaseEntityFactory.parseEntities(message));

        return dm;
    }


    /**
     * Produces one row for the direct message table. The direction and user choice must stay
     * identical to newDirectMessage so that a stored row reads back the same way.
     */
    public static ContentValues toContentValues(twitter4j.DirectMessage dm,  long currentAccountId) {
        ContentValues v = new ContentValues();

        v.put("_id", dm.getId());
        v.put("text", dm.getText());
        // Time is stored as epoch milliseconds, which newDirectMessage(Cursor) wraps back into a
        // Date.
        v.put("time", dm.getCreatedAt().getTime());
        // The owning account is stored so that rows of different accounts can live in one table;
        // the Cursor reader does not read this column.
        v.put("account_id", currentAccountId);

        User dmUser;
        if (dm.getRecipient().getId() == currentAccountId) {
            dmUser = dm.getSender();
            v.put("direction", DirectMessage.DIRECTION_IN);
        } else {
            dmUser = dm.getRecipient();
            v.put("direction", DirectMessage.DIRECTION_OUT);
        }

        v.put("user_id", dmUser.getId());
        v.put("user_name", dmUser.getName());
        v.put("user_screen_name", dmUser.getScreenName());
        v.put("user_profile_image_url", dmUser.getBiggerProfileImageURL());

        // Each JSON column has its own try block, so a failure in one leaves only that column out
        // of the values and still writes the other.
        try {
            v.put("media_entities",
                    mediaEntitiesWriter.writeValueAsString(BaseEntityFactory.parseMediaEntities(dm)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            v.put("tweet_entities", jsonMapper.writeValueAsString(parseEntities(dm)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return v;
    }

}
