package it.tallarel.android.fenix.events;

/**
 * Twitter authentication has failed
 */
public class EventTwitterAuthFailed {}
