package it.tallarel.android.fenix.preferences;

import android.preference.PreferenceFragment;

/**
 * Base of the settings screens (framework fragments, hosted by SettingsActivity).
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
}
