package it.tallarel.android.fenix.ui.activity.base;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import it.tallarel.android.fenix.R;

/**
 * Base of the app's screens: applies the theme chosen in the preferences and uses the layout's
 * R.id.main_toolbar, when present, as the action bar.
 */
public abstract class ThemedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same mapping as elsewhere: 1 dark, 2 black, otherwise light. Set before the window is
        // built by super.onCreate.
        int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_key_theme), getString(R.string.pref_default_theme)));
        if (theme == 1) setTheme(R.style.Theme_Dark);
        else if (theme == 2) setTheme(R.style.Theme_Black);
        else setTheme(R.style.Theme_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Layouts without R.id.main_toolbar are left with the window's own action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
}
