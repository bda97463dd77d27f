/*
 * Sync result for a pinned list, keyed by listId while accountId is fixed at -1. It either carries
 * new tweets or only a success flag.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseSyncEvent;

import java.util.List;

public class EventPinnedListSynced extends BaseSyncEvent {
    public boolean isTailUpdate;
    public long listId;
    public List<Tweet> newTweets;

    public EventPinnedListSynced(long listId, List<Tweet> newTweets, boolean isTailUpdate) {
        // Passing -1 fills the account slot, since this event is identified by its list.
        super(-1L);
        this.listId = listId;
        this.isTailUpdate = isTailUpdate;
        this.newTweets = newTweets;
    }

    public EventPinnedListSynced(long listId, boolean success) {
        super(-1L);
        this.listId = listId;
        // Runs after super, which always sets success to true, so a false value here sticks.
        // newTweets stays null.
        this.success = success;
    }
}
