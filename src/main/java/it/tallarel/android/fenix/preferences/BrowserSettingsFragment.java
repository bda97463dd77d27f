/*
 * Loads the browser settings and keeps the readability list's summary showing its chosen entry.
 */
package it.tallarel.android.fenix.preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import it.tallarel.android.fenix.R;

public class BrowserSettingsFragment extends BasePreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_browser);

        final ListPreference readabilityPref = (ListPreference) findPreference(getString(R.string.pref_key_readability));
        // Shows the stored entry as the summary when the screen loads.
        readabilityPref.setSummary(readabilityPref.getEntry());
        readabilityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Treats the new value as an index into the entries, so the values must be "0",
                // "1" and so on in entry order; value "1" shows the second entry.
                preference.setSummary(readabilityPref.getEntries()[Integer.valueOf(newValue.toString())]);
                return true;
            }
        });

    }
}
