package it.tallarel.android.fenix.events;

/**
 * User has scrolled in a pinned list timeline
 */
public class EventPinnedListScrolled {}
