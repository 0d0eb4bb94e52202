/*
 * Routes a click on the outgoing-server preference to the settings screen's onOutgoingSettings
 * handler.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class OutgoingSettingsClickListener implements
    OnPreferenceClickListener {
  final AccountSettings settings;

  OutgoingSettingsClickListener(AccountSettings settings) {
    this.settings = settings;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    settings.onOutgoingSettings();
    // True tells the framework the click was handled.
    return true;
  }
}
