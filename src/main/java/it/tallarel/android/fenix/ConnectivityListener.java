/*
 * Reacts to network state broadcasts that carry a NetworkInfo extra. When the state becomes
 * connected or disconnected and the streaming-only-on-Wi-Fi preference is on, it asks SyncService
 * to reschedule background sync, passing whether the network came up.
 */
package it.tallarel.android.fenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import it.tallarel.android.fenix.service.SyncService;
import it.tallarel.android.fenix.util.Lumber;

public class ConnectivityListener extends BroadcastReceiver {

    private static final String TAG = Lumber.makeLogTag(ConnectivityListener.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean reconnected = false;
        boolean networkStateChanged = false;

        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);


        Lumber.LOGD(TAG, "WIFI STATE CHANGED: " + info + ", isConnectedOrConnecting = " + info.isConnectedOrConnecting());

        // Only CONNECTED and DISCONNECTED count; transitional states such as CONNECTING leave both
        // flags false, so nothing is scheduled.
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            networkStateChanged = true;
            reconnected = true;
            Lumber.LOGD(TAG, "WIFI CONNECTED");
        } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
            networkStateChanged = true;
            Lumber.LOGD(TAG, "WIFI DISCONNECTED");
        }

        if (networkStateChanged) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference defaults to false, so with no stored value the receiver never touches
            // the sync schedule.
            boolean wifiOnlyStreaming = sp.getBoolean(context.getString(R.string.pref_key_streaming_only_wifi), false);

            if (wifiOnlyStreaming) {
                SyncService.scheduleBackgroundSyncOnWifiChange(context, reconnected);
            }
        }

    }

}
