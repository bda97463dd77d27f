/*
 * Carries the Account whose favorite users are the subject of a notification event.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.Account;

public class EventFavoriteUsersNotification {

    public Account account;

    public EventFavoriteUsersNotification(Account account) {
        this.account = account;
    }
}
