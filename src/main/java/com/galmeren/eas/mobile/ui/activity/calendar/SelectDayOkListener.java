/*
 * OK button of the select_one_day alert: it cancels the alert and reopens the weekday list on the
 * activity it reaches through the stored RecurrenceTypesSelectDayDialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class SelectDayOkListener implements DialogInterface.OnClickListener {
    final RecurrenceTypesSelectDayDialog selectDayDialog;

    SelectDayOkListener(RecurrenceTypesSelectDayDialog selectDayDialog) {
        this.selectDayDialog = selectDayDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        CalendarRecurrenceTypes.showWeekdaysDialog(this.selectDayDialog.activity);
    }
}
