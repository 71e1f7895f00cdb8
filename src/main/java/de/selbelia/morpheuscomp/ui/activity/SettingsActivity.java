/*
 * Shows a bare PreferenceActivity: onCreate only calls the superclass and adds no preferences or
 * layout.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
