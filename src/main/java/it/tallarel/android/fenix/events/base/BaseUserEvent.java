/*
 * Event tied to one user by screen name, with success passed in or assumed.
 */
package it.tallarel.android.fenix.events.base;

public class BaseUserEvent extends BaseEvent {
    public String userScreenName;

    public BaseUserEvent(String userScreenName) {
        // The one-argument form delegates here with success set to true.
        this(userScreenName, true);
    }

    public BaseUserEvent(String userScreenName, boolean success) {
        super(success);
        this.userScreenName = userScreenName;
    }

    /**
     * Subclasses can pass this as the screen name when no particular user applies.
     */
    protected static final String UNDEFINED_USER = "";
}
