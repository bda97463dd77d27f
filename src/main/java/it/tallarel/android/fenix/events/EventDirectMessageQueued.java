package it.tallarel.android.fenix.events;

/**
 * Direct message has been successfully queued; this doesn't mean it was sent, just enqueued
 */
public class EventDirectMessageQueued {

}
