package it.tallarel.android.fenix.events;

/**
 * Synchronization has been completed
 */
public class EventSyncComplete {}
