/*
 * Opens a preference screen that runs only the base PreferenceActivity setup and adds no
 * preferences of its own.
 */
package de.selbelia.morpheus.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
