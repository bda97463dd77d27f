package it.tallarel.android.fenix.data.twitter.factory;

import android.content.ContentValues;
import android.database.Cursor;

import it.tallarel.android.fenix.data.twitter.Interaction;
import it.tallarel.android.fenix.data.twitter.SimpleUser;

import java.util.Date;

import twitter4j.Status;
import twitter4j.User;

/**
 * Converts interactions such as favorites, retweets, follows and quotes between the app's
 * Interaction objects, database rows and twitter4j events. The from methods build a fresh
 * Interaction for each kind of event and set only the fields that kind has. The Cursor and
 * ContentValues methods use the same column names so that a stored interaction reads back with the
 * same fields.
 */
public class InteractionFactory {

    /**
     * Reads the current row of a non-null, already positioned cursor; unlike the direct message
     * reader, there is no null check.
     */
    public static Interaction newInteraction(Cursor c) {
        Interaction interaction = new Interaction();

        interaction.setId(c.getLong(c.getColumnIndex("_id")));
        interaction.setType(c.getInt(c.getColumnIndex("interaction_type")));
        interaction.setTime(new Date(c.getLong(c.getColumnIndex("time"))));
        interaction.setTweetId(c.getLong(c.getColumnIndex("tweet_id")));
        interaction.setTweetText(c.getString(c.getColumnIndex("tweet_text")));
        interaction.setQuotedTweetText(c.getString(c.getColumnIndex("quoted_tweet_text")));

        SimpleUser user = new SimpleUser();

        user.setId(c.getLong(c.getColumnIndex("source_user_id")));
        user.setName(c.getString(c.getColumnIndex("source_user_name")));
        user.setScreenName(c.getString(c.getColumnIndex("source_user_screen_name")));
        user.setProfileImageUrl(c.getString(c.getColumnIndex("source_user_profile_image_url")));

        interaction.setSourceUser(user);

        return interaction;
    }

    /**
     * The row id is not written, so the database assigns it. The interaction's time and source
     * user must not be null, or this method throws.
     */
    public static ContentValues toContentValues(Interaction interaction, long accountId) {
        ContentValues v = new ContentValues();

        v.put("account_id", accountId);
        v.put("interaction_type", interaction.getType());
        v.put("time", interaction.getTime().getTime());
        v.put("tweet_text", interaction.getTweetText());
        v.put("tweet_id", interaction.getTweetId());
        v.put("quoted_tweet_text", interaction.getQuotedTweetText());

        v.put("source_user_id", interaction.getSourceUser().getId());
        v.put("source_user_name", interaction.getSourceUser().getName());
        v.put("source_user_screen_name", interaction.getSourceUser().getScreenName());
        v.put("source_user_profile_image_url", interaction.getSourceUser().getProfileImageUrl());

        return v;
    }

    /**
     * The time is when this object is created, not when the favorite happened, since the event
     * gives no timestamp.
     */
    public static Interaction fromFavorite(User source, Status favoritedStatus) {
        Interaction i = new Interaction();

        i.setSourceUser(UserFactory.newSimpleUser(source));
        i.setType(Interaction.TYPE_FAVORITE);
        i.setTime(new Date());
        i.setTweetId(favoritedStatus.getId());
        i.setTweetText(favoritedStatus.getText());

        return i;
    }

    /**
     * The status passed in is the retweet itself: its author is the source user, while the tweet
     * id and text come from the original retweeted status.
     */
    public static Interaction fromRetweet(Status status) {
        Interaction i = new Interaction();

        i.setSourceUser(UserFactory.newSimpleUser(status.getUser()));
        i.setType(Interaction.TYPE_RETWEET);
        i.setTime(new Date());
        i.setTweetId(status.getRetweetedStatus().getId());
        i.setTweetText(status.getRetweetedStatus().getText());

        return i;
    }

    /**
     * Here the status passed in is the tweet that was retweeted, and the source is an already
     * built app User, stored as the source user as is.
     */
    public static Interaction fromRetweet(it.tallarel.android.fenix.data.twitter.User source, Status status) {
        Interaction i = new Interaction();

        i.setSourceUser(source);
        i.setType(Interaction.TYPE_RETWEET);
        i.setTime(new Date());
        i.setTweetId(status.getId());
        i.setTweetText(status.getText());

        return i;
    }

    /**
     * A follow has no tweet, so the tweet id keeps its default value and the texts stay null.
     */
    public static Interaction fromFollower(User source) {
        Interaction i = new Interaction();

        i.setSourceUser(UserFactory.newSimpleUser(source));
        i.setType(Interaction.TYPE_FOLLOW);
        i.setTime(new Date());

        return i;
    }

    /**
     * Unlike the other events, the time comes from the quoting tweet's creation date. The quoted
     * text is set only when the quoted status is included.
     */
    public static Interaction fromQuote(User source, Status quotingTweet) {
        Interaction i = new Interaction();

        i.setSourceUser(UserFactory.newSimpleUser(source));
        i.setType(Interaction.TYPE_QUOTE);
        i.setTime(quotingTweet.getCreatedAt());
        i.setTweetId(quotingTweet.getId());
        i.setTweetText(quotingTweet.getText());

        if (quotingTweet.getQuotedStatus() != null) {
            i.setQuotedTweetText(quotingTweet.getQuotedStatus().getText());
        }

        return i;
    }

}
