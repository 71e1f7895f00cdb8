/*
 * Shows the app's settings screen, built from the preferences XML resource.
 */
package de.selbelia.morpheus.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.util.sliderpreference.SliderPreference;

public class SettingsFragment extends PreferenceFragment {

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The disabled text for slider preferences is read from resources and passed to the static
        // setter before the preferences are inflated.
        SliderPreference.setDisabledString(getResources().getString(R.string.disabled_slider_string));
        addPreferencesFromResource(R.xml.preferences);
    }

}
