package it.tallarel.android.fenix.events;

/**
 * User has scrolled in the mentions timeline
 */
public class EventMentionsScrolled {}
