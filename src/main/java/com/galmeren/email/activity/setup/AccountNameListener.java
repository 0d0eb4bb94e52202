/*
 * Copies a changed account-name value into the settings screen's account name preference, both as
 * its visible summary and as its stored text.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

final class AccountNameListener implements OnPreferenceChangeListener {
  final AccountSettings settings;
  AccountNameListener(AccountSettings settings) {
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
    settings.mAccountName.setSummary(summary);
    settings.mAccountName.setText(summary);
    // False keeps the framework from committing newValue a second time after setText has applied
    // it.
    return false;
  }
}
