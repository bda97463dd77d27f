/*
 * Loader event delivering tweets of a pinned list, keyed by listId instead of by account.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventPinnedListLoaded extends BaseLoaderEvent<Tweet> {
    public long listId;

    public EventPinnedListLoaded(long listId, List<Tweet> tweets) {
        // The accountId slot is filled with -1 here.
        super(-1, tweets);
        this.listId = listId;
    }
}
