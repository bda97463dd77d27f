/*
 * Runs live streams for the current account while the service exists: onCreate builds and starts
 * them, onDestroy stops them, and onTaskRemoved schedules a restart of the service on KitKat. A
 * public static counter tracks how many instances have been created but not yet destroyed.
 */
package it.tallarel.android.fenix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import it.tallarel.android.fenix.app.DataStore;
import it.tallarel.android.fenix.data.Account;
import it.tallarel.android.fenix.service.stream.BaseStream;
import it.tallarel.android.fenix.service.stream.TimelineStream;
import it.tallarel.android.fenix.util.Lists;
import it.tallarel.android.fenix.util.Lumber;

import java.util.List;

public class StreamingService extends Service {

    private static final String TAG = Lumber.makeLogTag(StreamingService.class);

    /**
     * Incremented in onCreate and decremented in onDestroy, so a value above zero means an
     * instance is alive.
     */
    public static int isRunning = 0;

    /**
     * Stays null when there was no current account at creation, which is why onDestroy checks it.
     */
    private List<BaseStream> mStreams;

    @Override
    public void onCreate() {
        super.onCreate();
        Lumber.LOGD(TAG, "ONCREATE isRunning=" + isRunning + "(SERVICE = " + toString() + ")");
        isRunning++;
        Account currentAccount = DataStore.get().getCurrentAccount();
        // Without a current account the service stays up but streams nothing.
        if (currentAccount != null) {
            Lumber.LOGD(TAG, "Creating streaming service for account " + currentAccount.getScreenName() + " (SERVICE = " + toString() + ")");

            mStreams = Lists.emptyList();
            mStreams.add(new TimelineStream(this, currentAccount));
            for(BaseStream s : mStreams) {
                s.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate found no account.
        if(mStreams!=null) {
            for (BaseStream s : mStreams) {
                s.stop();
            }
        }
        Lumber.LOGD(TAG, "Stopped streaming service (SERVICE = " + toString() + ")");
        isRunning--;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if(needsManualRestart()) {
            // Restart the streaming service
            Lumber.LOGI(TAG, "Task removed, resuscitate streaming service...");
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            // FLAG_ONE_SHOT lets the pending intent fire only once.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1111, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart comes
            // about one second later, or when the device next wakes.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    private boolean needsManualRestart() {
        // Only KitKat needs the service restarted by hand when its task is removed
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }
}
