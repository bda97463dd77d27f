package it.tallarel.android.fenix.events;

/**
 * User has scrolled in a pinned search timeline
 */
public class EventPinnedSearchScrolled {}
