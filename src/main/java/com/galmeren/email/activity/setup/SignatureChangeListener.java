/*
 * Updates the signature preference after an edit, showing the text as its summary, or a hint when
 * the text is empty, and storing the text.
 */
package com.galmeren.email.activity.setup;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import com.galmeren.eas.mobile.ui.activity.R;

final class SignatureChangeListener implements
    OnPreferenceChangeListener {
  final AccountSettings settings;

  SignatureChangeListener(AccountSettings settings) {
    this.settings = settings;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.preference.Preference.OnPreferenceChangeListener#
   * onPreferenceChange(android.preference.Preference, java.lang.Object)
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    final String summary = newValue.toString();
    // For an empty signature the summary shows the hint resource instead of a blank line, while
    // setText below still stores the empty string.
    if (summary == null || summary.length() == 0) {
      settings.mAccountSignature.setSummary(R.string.account_settings_signature_hint);
    } else {
      settings.mAccountSignature.setSummary(summary);
    }
    settings.mAccountSignature.setText(summary);
    return false;
  }
}
