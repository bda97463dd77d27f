/*
 * Sync result for a pinned search, keyed by searchId while accountId is fixed at -1. It carries
 * either new tweets with a tail flag or just a success flag.
 */
package it.tallarel.android.fenix.events.sync;

import it.tallarel.android.fenix.data.twitter.Tweet;
import it.tallarel.android.fenix.events.base.BaseSyncEvent;

import java.util.List;

public class EventPinnedSearchSynced extends BaseSyncEvent {
    public boolean isTailUpdate;
    public long searchId;
    public List<Tweet> newTweets;

    public EventPinnedSearchSynced(long searchId, List<Tweet> newTweets, boolean isTailUpdate) {
        // Passing -1 fills the account slot, since this event is identified by its search.
        super(-1L);
        this.searchId = searchId;
        this.isTailUpdate = isTailUpdate;
        this.newTweets = newTweets;
    }

    public EventPinnedSearchSynced(long searchId, boolean success) {
        super(-1L);
        this.searchId = searchId;
        // Set after super, which always sets success to true, so a failure value replaces it.
        // newTweets stays null.
        this.success = success;
    }
}
