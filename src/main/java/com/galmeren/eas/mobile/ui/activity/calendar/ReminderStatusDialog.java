/*
 * Marks the selected reminder as fired and then either closes the reminder screen or refreshes its
 * list. A CalendarStore is opened on the app context for the insert and closed whatever happens.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class ReminderStatusDialog implements DialogInterface.OnClickListener {
    final CalendarReminderView reminderView;

    ReminderStatusDialog(CalendarReminderView view) {
        this.reminderView = view;
    }

    @Override
    public void onClick(DialogInterface arg0, int choice) {
        CalendarStore store = new CalendarStore(this.reminderView.appContext);
        try {
            // The row stores the fixed status and key strings together with the selected server id
            // and account email of the view.
            store.insertReminder("REM_STATUS", "FIRED", "SERVERID", this.reminderView.selectedServerId, this.reminderView.accountEmail);
            // The count is read before any reload, so a count of 1 means the reminder just handled
            // was the last one listed.
            if (((ListView) this.reminderView.findViewById(R.id.listEventReminder)).getCount() == 1) {
                ScheduleManager.periodicSyncEnabled = false;
                ((NotificationManager) this.reminderView.appContext.getSystemService("notification")).cancel(0);
                this.reminderView.finish();
            } else {
                this.reminderView.loadReminders();
            }
        } catch (Exception e) {
            // Failures from the insert or the UI calls are only printed; the finally block still
            // closes the store.
            e.printStackTrace();
        } finally {
            store.close();
        }
    }
}
