/*
 * Asks the user to confirm discarding the event being added or edited, using a Yes/No warning
 * dialog built on the activity. Yes goes to UnregisterDismissListener and No to
 * IgnoreDialogListener, and a new dialog is built on every click.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

final class CalendarEventAddEditDiscardListener implements View.OnClickListener {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditDiscardListener(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void onClick(View view) {
        CalendarEventAddEdit calendarEventAddEdit = this.activity;
        new AlertDialog.Builder(calendarEventAddEdit).setIcon(17301543).setTitle("Warning").setMessage(R.string.discard).setPositiveButton("Yes", new UnregisterDismissListener(calendarEventAddEdit)).setNegativeButton("No", new IgnoreDialogListener(calendarEventAddEdit)).create().show();
    }
}
