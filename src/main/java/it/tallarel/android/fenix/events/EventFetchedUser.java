/*
 * Reports a single fetched User. The only constructor marks the event successful.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventFetchedUser extends BaseEvent {

    public User user;

    public EventFetchedUser(User user) {
        super(true);
        this.user = user;
    }
}
