/*
 * Event announcing that showing retweets was turned on or off for one user, named by screen name.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventUserRetweetsUpdated extends BaseEvent {
    public String userScreenName;
    public boolean retweetsEnabled;

    public EventUserRetweetsUpdated(String userScreenName, boolean retweetsEnabled) {
        // Its only constructor marks the event successful; the outcome is carried by
        // retweetsEnabled.
        super(true);
        this.userScreenName = userScreenName;
        this.retweetsEnabled = retweetsEnabled;
    }
}
