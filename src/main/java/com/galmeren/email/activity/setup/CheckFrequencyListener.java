/*
 * Updates the check-frequency list preference when the user picks an entry, showing that entry's
 * display label as the summary and storing the raw value.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

/**
 * Prevent access to the {@link AccountSettings} instance except as an
 * {@link OnPreferenceChangeListener}.
 */
final class CheckFrequencyListener implements
    OnPreferenceChangeListener {
  final AccountSettings settings;

  CheckFrequencyListener(AccountSettings settings) {
    this.settings = settings;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange
   * (android.preference.Preference, java.lang.Object)
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    final String summary = newValue.toString();
    // Maps the chosen raw value to its position so the matching label can be read from the entries
    // array; a value missing from the entry values gives -1 here.
    int index = settings.mCheckFrequency.findIndexOfValue(summary);
    settings.mCheckFrequency.setSummary(settings.mCheckFrequency.getEntries()[index]);
    settings.mCheckFrequency.setValue(summary);
    return false;
  }
}
