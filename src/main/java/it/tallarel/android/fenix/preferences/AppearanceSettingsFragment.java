/*
 * Shows the appearance settings and keeps their preview in step with them. onCreate loads the
 * preference XML, finds the preview and wires the link-color entry to open a
 * LinksColorPickerDialog that reports back to the preview, while resumed any shared-preference
 * change refreshes the whole preview.
 */
package it.tallarel.android.fenix.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import it.tallarel.android.fenix.R;

public class AppearanceSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private AppearancePreviewPreference mPreviewPreference;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_appearance);
        // findPreference returns null if this key is missing from the XML, and the later update
        // calls would then throw.
        mPreviewPreference = (AppearancePreviewPreference) findPreference("pref_appearance_preview");

        findPreference("pref_links_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LinksColorPickerDialog d = new LinksColorPickerDialog();
                // The preview itself is the listener, so saving a color re-colors its sample
                // mention at once.
                d.setOnColorSelectedListener(mPreviewPreference);
                d.show(getFragmentManager(), null);

                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed; any preference change in this file triggers a full preview
        // update.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so no change callbacks arrive while paused.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The changed key is not checked; update re-reads every appearance setting.
        mPreviewPreference.update();
    }
}
