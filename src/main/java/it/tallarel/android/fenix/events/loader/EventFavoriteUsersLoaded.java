/*
 * Loader event delivering favorite users for an account.
 */
package it.tallarel.android.fenix.events.loader;

import it.tallarel.android.fenix.data.twitter.SimpleUser;

import java.util.List;

public class EventFavoriteUsersLoaded extends BaseLoaderEvent<SimpleUser> {
    public EventFavoriteUsersLoaded(long accountId, List<SimpleUser> users) {
        super(accountId, users);
    }

    /**
     * Flag-only form, so accountId is 0 and the users list is null.
     */
    public EventFavoriteUsersLoaded(boolean success) {
        super(success);
    }
}
