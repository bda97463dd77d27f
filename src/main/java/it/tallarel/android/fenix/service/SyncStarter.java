/*
 * Reschedules background sync from the current preferences each time it receives a broadcast.
 */
package it.tallarel.android.fenix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncStarter extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        SyncService.scheduleBackgroundSync(context);
    }
}
