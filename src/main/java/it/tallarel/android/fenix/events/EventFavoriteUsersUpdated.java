package it.tallarel.android.fenix.events;

/**
 * Favorite users have been updated
 */
public class EventFavoriteUsersUpdated {
}
