/*
 * Mirrors an edited account description onto the settings screen's description preference, showing
 * the new text as its summary and storing it as its text.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class AccountDescriptionListener implements
    OnPreferenceChangeListener {
  final AccountSettings settings;

  AccountDescriptionListener(AccountSettings settings) {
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
    settings.mAccountDescription.setSummary(summary);
    settings.mAccountDescription.setText(summary);
    // Returning false stops the framework from applying newValue again, since setText above has
    // already applied it.
    return false;
  }

}
