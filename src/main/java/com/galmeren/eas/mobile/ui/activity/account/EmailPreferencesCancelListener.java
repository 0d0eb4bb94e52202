package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class EmailPreferencesCancelListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        // unregisterReceiver throws if the receiver is not registered. That is swallowed so
        // saveSettings is still reached.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception exception) { }
        EmailPreferences.saveSettings(activity);
    }

    final EmailPreferences activity;

    EmailPreferencesCancelListener(EmailPreferences emailpreferences) {
        this.activity = emailpreferences;
    }
}
