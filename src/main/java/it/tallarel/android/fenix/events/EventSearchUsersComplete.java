/*
 * Reports users found by a search, stored in the users list inherited from BaseUsersEvent, always
 * as a successful event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.User;
import it.tallarel.android.fenix.events.base.BaseUsersEvent;

import java.util.List;

public class EventSearchUsersComplete extends BaseUsersEvent {

    public EventSearchUsersComplete(List<User> users) {
        super("", true);
        this.users = users;
    }
}
