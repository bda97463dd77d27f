/*
 * Reports fetched favorite tweets, using its own success flag instead of extending a base event
 * class.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.Tweet;

import java.util.List;

public class EventFetchedFavorites {

    public List<Tweet> tweets;
    public boolean success;
    public boolean isTailUpdate;

    public EventFetchedFavorites(List<Tweet> result) {
        this.tweets = result;
        this.success = true;
        this.isTailUpdate = false;
    }

    public EventFetchedFavorites(boolean success) {
        // Does not assign tweets, and isTailUpdate keeps its default of false.
        this.success = success;
    }
}
