/*
 * Dialog button listener: while PolicyHandler.policyUpdateRequired is set, it closes the grid.
 * Otherwise, for action DayView, it opens the calendar view chosen in the CALENDAR_VIEW
 * preferences at ScheduleManager.dateKey, as SyncMessageHandler does for message 2.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarWeekView;
import com.galmeren.eas.util.ScheduleManager;

final class ViewCalendarClickListener implements DialogInterface.OnClickListener {
    final MenuGrid grid;
    /**
     * Only DayView does anything; with any other action, a click made while no policy update is
     * required does nothing.
     */
    final String action;

    ViewCalendarClickListener(MenuGrid grid, String action) {
        this.grid = grid;
        this.action = action;
    }

    @Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        if (PolicyHandler.policyUpdateRequired) {
            grid.finish();
        } else if (action.equals("DayView")) {
            Intent intent;
            grid.loadInitSyncDate();
            ScheduleManager.scheduleSet = true;
            SharedPreferences calPref = grid.getSharedPreferences("CALENDAR_VIEW", Context.MODE_PRIVATE);
            // 202 opens the week view and 203 the month view; any other value, including the
            // default 0 when VIEW is unset, opens the day view.
            int viewOption = calPref.getInt("VIEW", 0);
            if (viewOption == 202) {
                intent = new Intent(grid.context, CalendarWeekView.class);
            } else if (viewOption == 203) {
                intent = new Intent(grid.context, CalendarMonthView.class);
            } else {
                intent = new Intent(grid.context, CalendarDayView.class);
            }
            intent.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
            grid.startActivityForResult(intent, 1);
        }
    }
}
