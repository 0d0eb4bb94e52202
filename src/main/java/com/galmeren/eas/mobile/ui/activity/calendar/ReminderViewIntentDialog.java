/*
 * Opens the reminder's link and closes the reminder screen. It starts a VIEW intent for the stored
 * Uri, turns periodic sync off, unregisters the view's screenReceiver, clears
 * ScheduleManager.monthSet and finishes the view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ReminderViewIntentDialog implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;
    final Uri uri;

    ReminderViewIntentDialog(CalendarReminderView reminderView, Uri uri) {
        this.reminderView = reminderView;
        this.uri = uri;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The activity is started before finish(), so the viewer opens even though this screen
        // then closes.
        Intent intent = new Intent("android.intent.action.VIEW", this.uri);
        this.reminderView.startActivity(intent);
        try {
            // Sync is switched off before the unregister call, so it stays off even when
            // unregistering throws because the receiver was not registered.
            ScheduleManager.periodicSyncEnabled = false;
            this.reminderView.unregisterReceiver(this.reminderView.screenReceiver);
        } catch (Exception e) {
            // Ignore unregister errors
        }
        ScheduleManager.monthSet = false;
        this.reminderView.finish();
        ScheduleManager.monthSet = false;
        // Only a counter value of 3 is reset to 1.
        if (EASSync.iMenuCounter == 3) {
            EASSync.iMenuCounter = 1;
        }
    }
}
