/*
 * Timer task that opens the calendar screen the user last chose and finishes the current activity.
 * It reads the saved view type from shared preferences and counts its runs on the controller's
 * shared counter. On its second run it dismisses the progress dialog, cancels itself and clears
 * SyncController.timer.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galmeren.eas.util.ScheduleManager;

import java.util.TimerTask;

final class CalendarRedirectTask extends TimerTask {
    final SyncController controller;

    CalendarRedirectTask(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        ScheduleManager.scheduleSet = true;
        Context context = controller.appContext;
        // A missing VIEW key reads as 0, which matches neither code below and so opens the day
        // view.
        SharedPreferences sharedpreferences = context.getSharedPreferences("CALENDAR_VIEW", 0);
        Intent intent;
        int viewtype;
        viewtype = sharedpreferences.getInt("VIEW", 0);
        if (viewtype == 202) {
            intent = new Intent(controller.appContext, com.galmeren.eas.mobile.ui.activity.calendar.CalendarWeekView.class);
        } else if (viewtype == 203) {
            intent = new Intent(controller.appContext, com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView.class);
        } else {
            intent = new Intent(controller.appContext, com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView.class);
        }
        controller.elapsedSeconds ++;
        // The limit here is 1, not 10 as in the other redirect tasks: the first run leaves the
        // counter at 1, and the second makes it 2 and stops the timer, yet that run still starts
        // the activity.
        if (controller.elapsedSeconds > 1) {
            try {
                controller.activity.dismissDialog(19);
            } catch (Exception ex) {
            }
            this.cancel();
            SyncController.timer = null;
            controller.elapsedSeconds = 0;
        }
        intent.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
        intent.putExtra("FROM_WIDGET", true);
        intent.addFlags(0x400000);
        intent.addFlags(0x20000);
        controller.activity.startActivity(intent);
        controller.activity.finish();
    }
}
