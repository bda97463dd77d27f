/*
 * Reports a profile update using its own success flag. On success it holds the new User data.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.twitter.User;

public class EventProfileUpdated {

    public User newData;
    public boolean success;

    public EventProfileUpdated(User newData) {
        this.newData = newData;
        this.success = true;
    }

    public EventProfileUpdated(boolean success) {
        this.success = success;
    }
}
