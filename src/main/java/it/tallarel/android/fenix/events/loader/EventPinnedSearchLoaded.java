/*
 * Loader event delivering tweets of a pinned search, identified by searchId instead of an account.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventPinnedSearchLoaded extends BaseLoaderEvent<Tweet> {
    public long searchId;

    public EventPinnedSearchLoaded(long searchId, List<Tweet> tweets) {
        // The accountId slot is filled with -1 here.
        super(-1, tweets);
        this.searchId = searchId;
    }
}
