/*
 * Abstract user event carrying a list of users; the constructor leaves users null for callers to
 * fill in.
 */
package it.tallarel.android.fenix.events.base;

import it.tallarel.android.fenix.data.twitter.User;

import java.util.List;

public abstract class BaseUsersEvent extends BaseUserEvent {
    public List<User> users;

    protected BaseUsersEvent(String userScreenName, boolean success) {
        super(userScreenName, success);
    }
}
