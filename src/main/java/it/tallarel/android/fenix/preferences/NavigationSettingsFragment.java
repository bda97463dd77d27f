/*
 * Loads the navigation preference screen and opens the navigation editor dialog when its
 * "navigation_sections" entry is tapped.
 */
package it.tallarel.android.fenix.preferences;

import android.os.Bundle;
import android.preference.Preference;

import it.tallarel.android.fenix.R;

public class NavigationSettingsFragment extends BasePreferenceFragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_navigation);

        Preference navigationSections = findPreference("navigation_sections");
        navigationSections.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each tap shows a new NavigationFragment with no tag; returning false does not
                // mark the click as handled.
                new NavigationFragment().show(getFragmentManager(), null);
                return false;
            }
        });
    }
}
