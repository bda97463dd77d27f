/*
 * Runs timeline, mention, direct-message, activity and multi-account syncs in an IntentService,
 * and manages the alarms and the streaming service that drive background refresh. Callers use the
 * static helpers, which build an intent with an action and an optional force flag. onHandleIntent
 * skips the request when streaming is in effect, then hands the action to a SyncManager for one or
 * more accounts and always ends by posting EventSyncComplete. scheduleBackgroundSync reads the
 * streaming, Wi-Fi-only and interval preferences, cancels every alarm it owns and then re-arms
 * only the alarms that fit the chosen mode.
 */
package it.tallarel.android.fenix.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.events.EventSyncComplete;
import it.tallarel.android.fenix.util.Lumber;
import it.tallarel.android.fenix.util.Util;

import java.util.List;

public class SyncService extends IntentService {
    /**
     * Boolean extra that lets a request run even while streaming is in effect; a request without
     * it counts as not forced.
     */
    private static final String ARG_FORCE_SYNC = "arg_force_sync";
    private static final String TAG = Lumber.makeLogTag(SyncService.class);

    static final String ACTION_SYNC_TIMELINE = "action_sync_timeline";
    static final String ACTION_SYNC_TIMELINE_PAST = "action_sync_timeline_past";
    static final String ACTION_SYNC_MENTIONS = "action_sync_mentions";
    static final String ACTION_SYNC_MENTIONS_PAST = "action_sync_mentions_past";
    /**
     * Stands in for a missing action inside onHandleIntent, and is the action passed to each
     * SyncManager when syncing several accounts.
     */
    static final String ACTION_SYNC_ALL = "action_sync_all";
    /**
     * Fired by the repeating refresh alarm when not streaming; syncs every stored account.
     */
    static final String ACTION_SYNC_ALL_ACCOUNTS = "action_sync_all_accounts";
    /**
     * Fired by the alarm used while streaming; syncs every account except the current one and is
     * exempt from the streaming check.
     */
    static final String ACTION_SYNC_SECONDARY_ACCOUNTS = "action_sync_secondary_accounts";
    static final String ACTION_SYNC_ACTIVITIES = "action_sync_activities";
    static final String ACTION_SYNC_DIRECT_MESSAGES = "action_sync_dm";

    /**
     * FORWARD selects the plain timeline or mentions action and BACKWARD selects the matching
     * _PAST action.
     */
    public enum Direction {
        FORWARD, BACKWARD
    }

    /**
     * Sets no action, so onHandleIntent falls back to ACTION_SYNC_ALL for the current account
     * only.
     */
    public static void syncAll(Context context, boolean force) {
        Intent i = new Intent(context, SyncService.class);
        i.putExtra(ARG_FORCE_SYNC, force);
        context.startService(i);
    }

    public static void syncHomeTimeline(Context context, Direction type) {
        syncHomeTimeline(context, type, false);
    }

    public static void syncHomeTimeline(Context context, Direction type, boolean force) {
        Intent i = new Intent(context, SyncService.class);
        if (type == Direction.FORWARD) {
            i.setAction(ACTION_SYNC_TIMELINE);
        } else {
            i.setAction(ACTION_SYNC_TIMELINE_PAST);
        }
        i.putExtra(ARG_FORCE_SYNC, force);
        context.startService(i);
    }

    public static void syncMentions(Context context, Direction type) {
        syncMentions(context, type, false);
    }

    public static void syncMentions(Context context, Direction type, boolean force) {
        Intent i = new Intent(context, SyncService.class);
        if (type == Direction.FORWARD) {
            i.setAction(ACTION_SYNC_MENTIONS);
        } else {
            i.setAction(ACTION_SYNC_MENTIONS_PAST);
        }
        i.putExtra(ARG_FORCE_SYNC, force);
        context.startService(i);
    }

    public static void syncDirectMessages(Context context) {
        syncDirectMessages(context, false);
    }

    public static void syncDirectMessages(Context context, boolean force) {
        Intent i = new Intent(context, SyncService.class);
        i.setAction(ACTION_SYNC_DIRECT_MESSAGES);
        i.putExtra(ARG_FORCE_SYNC, force);
        context.startService(i);
    }

    /**
     * Puts no force extra, so this request is dropped while streaming is in effect.
     */
    public static void syncActivities(Context context) {
        Intent i = new Intent(context, SyncService.class);
        i.setAction(ACTION_SYNC_ACTIVITIES);
        context.startService(i);
    }

    public SyncService() {
        super(SyncService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // With a null intent there is nothing to run, but the completion event is still posted so
        // anything waiting on it gets it.
        if (intent == null) {
            EventBus.getDefault().post(new EventSyncComplete());
            return;
        }

        String action = intent.getAction();

        // Streaming is in effect only when its preference is on and, if the Wi-Fi-only preference
        // is set, the device is on Wi-Fi.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean streamingWifiOnly = sp.getBoolean(getString(R.string.pref_key_streaming_only_wifi), false);
        boolean isStreaming = isStreaming();
        if (streamingWifiOnly) {
            if (!Util.isOnWifi(this)) {
                isStreaming = false;
            }
        }

        // While streaming covers the current account, a plain request is logged and skipped; a
        // forced request or a secondary-accounts sync still runs.
        if (isStreaming && !intent.getBooleanExtra(ARG_FORCE_SYNC, false) &&
                !ACTION_SYNC_SECONDARY_ACCOUNTS.equals(action)) {
            Lumber.LOGD(TAG, "Tried to manually start sync with action = " + action +
                    ", but we are streaming");
            EventBus.getDefault().post(new EventSyncComplete());
            return;
        }

        Lumber.LOGD(TAG, "Starting sync with action = " + action);
        try {
            // Handles syncAll, which sends no action.
            if (action == null) {
                action = ACTION_SYNC_ALL;
            }

            if (ACTION_SYNC_ALL_ACCOUNTS.equals(action)) {
                List<Account> accounts = DataStore.get().getAccounts();
                for (Account account : accounts) {
                    new SyncManager(this, account, ACTION_SYNC_ALL).sync();
                }
            } else if (ACTION_SYNC_SECONDARY_ACCOUNTS.equals(action)) {
                Account currentAccount = DataStore.get().getCurrentAccount();
                List<Account> accounts = DataStore.get().getAccounts();
                for (Account account : accounts) {
                    // Leaves out the current account, which the stream already keeps updated.
                    if (account.getId() != currentAccount.getId()) {
                        new SyncManager(this, account, ACTION_SYNC_ALL).sync();
                    }
                }
            } else {
                // Any other action, including unknown ones, goes straight to SyncManager for the
                // current account.
                new SyncManager(this, DataStore.get().getCurrentAccount(), action).sync();
            }
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
        }
        EventBus.getDefault().post(new EventSyncComplete());
    }

    private boolean isStreaming() {
        return isStreaming(this);
    }

    public static void scheduleBackgroundSync(Context context) {
        scheduleBackgroundSync(context, false);
    }

    /**
     * Uses the Wi-Fi state passed in by the caller rather than querying it again.
     */
    public static void scheduleBackgroundSyncOnWifiChange(Context context, boolean onWifi) {
        scheduleBackgroundSync(context, getRefreshInterval(context), isStreaming(context),
                false, onWifi);
    }

    public static void scheduleBackgroundSync(Context context, boolean forceStreaming) {
        scheduleBackgroundSync(context, getRefreshInterval(context), isStreaming(context),
                forceStreaming, Util.isOnWifi(context));
    }

    /**
     * Cancels every alarm first and then re-arms only those for the chosen mode, so repeated calls
     * never leave duplicate or outdated alarms.
     */
    public static void scheduleBackgroundSync(Context context, long interval, boolean isStreaming,
                                              boolean forceStreaming, boolean onWifi) {
        Intent refresh = new Intent(context.getApplicationContext(), SyncService.class);
        refresh.setAction(ACTION_SYNC_ALL_ACCOUNTS);
        // All four PendingIntents use request code 0; they stay distinct because their actions or
        // target services differ, and the same intents match in the cancel calls below.
        final PendingIntent pRefresh = PendingIntent.getService(context.getApplicationContext(), 0, refresh, 0);

        Intent refreshSecondary = new Intent(context.getApplicationContext(), SyncService.class);
        refreshSecondary.setAction(ACTION_SYNC_SECONDARY_ACCOUNTS);
        final PendingIntent pRefreshSecondary = PendingIntent.getService(context.getApplicationContext(), 0, refreshSecondary, 0);

        Intent pinnedList = new Intent(context.getApplicationContext(), PinnedListService.class);
        pinnedList.setAction("action_sync_current_account");
        final PendingIntent pPinnedLists = PendingIntent.getService(context.getApplicationContext(), 0, pinnedList, 0);

        Intent pinnedSearch = new Intent(context.getApplicationContext(), PinnedSearchService.class);
        pinnedSearch.setAction("action_sync_current_account");
        final PendingIntent pPinnedSearches = PendingIntent.getService(context.getApplicationContext(), 0, pinnedSearch, 0);

        Lumber.LOGD(TAG, "Rescheduling background services: interval = " + interval +
                ", streaming = " + isStreaming + ", force streaming = " + forceStreaming);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pRefresh);
        am.cancel(pRefreshSecondary);
        am.cancel(pPinnedLists);
        am.cancel(pPinnedSearches);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean streamingWifiOnly = sp.getBoolean(context.getString(R.string.pref_key_streaming_only_wifi), false);

        // Applies the Wi-Fi-only rule here too, so a streaming preference does not keep the stream
        // running off Wi-Fi.
        if (streamingWifiOnly && !onWifi) {
            Lumber.LOGD(TAG, "Streaming was requested, but we are not on Wifi and WifiOnlyStreaming " +
                    "is enabled.");
            isStreaming = false;
        }

        if (isStreaming) {
            // Starts the stream only when it is not already running, or on a forced start; a
            // forced start stops the service first so it begins fresh and does not just receive
            // another start command.
            if (StreamingService.isRunning == 0 || forceStreaming) {
                if (forceStreaming) {
                    Lumber.LOGD(TAG, "Make sure streaming is stopped");
                    context.stopService(new Intent(context, StreamingService.class));
                }
                Lumber.LOGD(TAG, "Enabling streaming");
                context.startService(new Intent(context, StreamingService.class));
            }
            // While streaming, pinned lists and pinned searches are still polled on the refresh
            // interval for the current account.
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pPinnedLists);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pPinnedSearches);
            // Secondary accounts need polling only when there is more than one account and the
            // interval is positive.
            if (DataStore.get().getAccounts().size() > 1 && interval > 0) {
                Lumber.LOGD(TAG, "Enabled streaming for the current account. Scheduling refresh for " +
                        "secondary accounts");
                am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pRefreshSecondary);
            }
        } else {
            Lumber.LOGD(TAG, "Make sure streaming is stopped");
            // Stopping a service that is not running has no effect, so this call is made in every
            // non-streaming case.
            context.stopService(new Intent(context, StreamingService.class));

            // Interval is in milliseconds; for example, 900000 arms the first alarm 15 minutes
            // from now and logs 900 seconds. A value of 0 or less turns periodic refresh off.
            if (interval > 0) {
                Lumber.LOGD(TAG, "Scheduling refresh (interval = " + (interval / 1000) + " seconds)");
                am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, pRefresh);
            }
        }
    }

    /**
     * The preference is stored as a string and parsed, with the default taken from resources; a
     * non-numeric value makes parseLong throw NumberFormatException.
     */
    private static long getRefreshInterval(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return Long.parseLong(
                sp.getString(context.getString(R.string.pref_key_autorefresh_interval),
                        context.getString(R.string.pref_default_refresh_interval)));
    }

    /**
     * Returns only the raw preference and ignores the Wi-Fi-only rule, which callers apply on
     * their own.
     */
    public static boolean isStreaming(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(context.getString(R.string.pref_key_streaming), false);
    }
}
