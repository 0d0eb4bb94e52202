/*
 * Click handler that closes the reminder settings screen; unlike the done handler, it sets no
 * result or reminder value.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class ReminderCancelListener implements View.OnClickListener {
    final ReminderSettings settings;

    ReminderCancelListener(ReminderSettings rs) {
        settings = rs;
    }

    @Override
    public final void onClick(View arg0) {
    	settings.finish();
    }
}
