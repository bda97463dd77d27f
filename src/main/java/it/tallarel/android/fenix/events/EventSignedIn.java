/*
 * Reports a successful sign-in with the new Account. This constructor leaves error unassigned.
 */
package it.tallarel.android.fenix.events;

import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.events.base.BaseEvent;

public class EventSignedIn extends BaseEvent {

    public Account account;
    public Throwable error;

    public EventSignedIn(Account newAccount) {
        super(true);
        this.account = newAccount;
    }
}
