/*
 * Sync result for an account's home timeline, built either as a success carrying new tweets or as
 * a flagged outcome with a status code.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseSyncEvent;

import java.util.List;

public class EventHomeTimelineSynced extends BaseSyncEvent {
    public boolean isTailUpdate;
    public List<Tweet> newTweets;
    public final int statusCode;

    public EventHomeTimelineSynced(long accountId, List<Tweet> newTweets, boolean isTailUpdate) {
        super(accountId);
        this.isTailUpdate = isTailUpdate;
        this.newTweets = newTweets;
        // -1 fills statusCode on the new-tweets path, since the field is final and must be set in
        // every constructor.
        this.statusCode = -1;
    }

    public EventHomeTimelineSynced(long accountId, boolean success, int statusCode) {
        super(accountId);
        // This must follow super, which always sets success to true. On this path newTweets stays
        // null and isTailUpdate stays false.
        this.success = success;
        this.statusCode = statusCode;
    }
}
