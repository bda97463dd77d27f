/*
 * Shows the general settings from preference_general and watches the stored preferences while the
 * screen is visible. When a streaming or auto-refresh setting changes, it asks SyncService to
 * reschedule background sync.
 */
package it.tallarel.android.fenix.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import it.tallarel.android.fenix.R;
import it.tallarel.android.fenix.service.SyncService;

public class GeneralSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_general);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause keeps callbacks from reaching a fragment
        // that is not shown, so the two calls must stay paired.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    // Streaming and polling follow the stored values, so reschedule once they are saved.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Keys are matched against string resources, so any other setting leaves the schedule
        // alone.
        if (key.equals(getString(R.string.pref_key_streaming))
                || key.equals(getString(R.string.pref_key_streaming_only_wifi))
                || key.equals(getString(R.string.pref_key_autorefresh_interval))) {
            SyncService.scheduleBackgroundSync(getActivity());
        }
    }
}
