/*
 * Cancel handler for EmailPreferences that unregisters the screen receiver, returns result code 0
 * with no data, and closes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class CancelResultListener2 implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        // A failed unregister is swallowed, so the result and finish still run.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception exception) { }
        activity.setResult(0, null);
        activity.finish();
    }

    final EmailPreferences activity;

    CancelResultListener2(EmailPreferences emailpreferences) {
        this.activity = emailpreferences;
    }
}
