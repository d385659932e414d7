/*
 * Hosts a PreferenceFragment that builds its screen from the preferences XML resource.
 */
package com.evtefen.evtefen;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Lets the user pick the theme and the flat input; both are kept in the default preferences.
 */
public class SettingsActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it here would throw the restored one away.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_frame, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
