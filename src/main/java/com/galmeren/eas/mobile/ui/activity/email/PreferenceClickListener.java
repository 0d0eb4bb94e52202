/*
 * On a preference click in AccountSettings, shows a long toast and stores a string resource under
 * "myCustomPref" in the "myCustomSharedPrefs" preferences file.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.activity.setup.AccountSettings;

final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	final AccountSettings preferences;

	PreferenceClickListener(AccountSettings aThis) {
		this.preferences = aThis;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Toast.makeText(preferences.getBaseContext(),
				R.string.msg_custom_pref_clicked,
				Toast.LENGTH_LONG).show();
		SharedPreferences customPref = preferences
				.getSharedPreferences("myCustomSharedPrefs", 0);
		SharedPreferences.Editor editor = customPref.edit();
		editor.putString("myCustomPref", preferences
				.getString(R.string.msg_pref_clicked));
		// commit writes synchronously; returning true marks the click as handled.
		editor.commit();
		return true;
	}
}
