/*
 * Sync result for an account's mentions: either a plain success flag, or new tweets with a
 * tail-update marker.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseSyncEvent;

import java.util.List;

public class EventMentionsSynced extends BaseSyncEvent {
    public boolean isTailUpdate;
    public List<Tweet> newTweets;

    public EventMentionsSynced(long accountId, boolean success) {
        super(accountId);
        // This overwrites the true set by the base constructor. Here newTweets stays null and
        // isTailUpdate stays false.
        this.success = success;
    }

    public EventMentionsSynced(long accountId, List<Tweet> newTweets, boolean isTailUpdate) {
        super(accountId);
        this.isTailUpdate = isTailUpdate;
        this.newTweets = newTweets;
    }
}
