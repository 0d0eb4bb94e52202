/*
 * On click, saves the event being added or edited to the server for the account keyed by
 * HashUtil.key.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

import com.galmeren.eas.util.HashUtil;

final class CalendarEventAddEditSyncClickListener implements View.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditSyncClickListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void onClick(View view) {
        // Any exception from saveOnServer is printed and is not shown to the user.
        try {
            this.activity.saveOnServer(HashUtil.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
