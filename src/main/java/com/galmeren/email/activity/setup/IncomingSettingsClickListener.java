/*
 * Routes a click on the incoming-server preference to the settings screen's onIncomingSettings
 * handler.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

final class IncomingSettingsClickListener implements
    OnPreferenceClickListener {
  final AccountSettings settings;

  IncomingSettingsClickListener(AccountSettings settings) {
    this.settings = settings;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    settings.onIncomingSettings();
    // True tells the framework the click was handled.
    return true;
  }
}
