/*
 * Button handler of the weekday selection dialog. When the activity has a checked weekday, it
 * closes the dialog and applies the checked weekdays. Otherwise it shows an alert built on the
 * activity's context.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.R;

final class RecurrenceTypesSelectDayDialog implements DialogInterface.OnClickListener {
    final CalendarRecurrenceTypes activity;

    RecurrenceTypesSelectDayDialog(CalendarRecurrenceTypes activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog message;
        // The day choice is applied only if hasCheckedWeekday passes. Otherwise the select_one_day
        // message is shown.
        if (CalendarRecurrenceTypes.hasCheckedWeekday(this.activity)) {
            dialog.cancel();
            CalendarRecurrenceTypes.applyCheckedWeekdays(this.activity);
        } else {
            message = new AlertDialog.Builder(this.activity.context).create();
            message.setMessage(this.activity.getString(R.string.select_one_day));
            // SelectDayOkListener reopens the weekday list after this message closes, which sends
            // the user back to choosing a day.
            message.setButton("OK", new SelectDayOkListener(this));
            message.show();
        }
    }
}
