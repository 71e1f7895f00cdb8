/*
 * Settings screen whose entries are inflated from the preferences XML resource.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.util.sliderpreference.SliderPreference;

public class SettingsFragment extends PreferenceFragment {
  public static SettingsFragment newInstance() {
    SettingsFragment settingsFragment = new SettingsFragment();
    return settingsFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sets the text that slider preferences show when disabled before the XML inflates them, since
    // it is stored statically on SliderPreference.
    SliderPreference.setDisabledString(getResources().getString(R.string.disabled_slider_string));
    addPreferencesFromResource(R.xml.preferences);
  }
}
