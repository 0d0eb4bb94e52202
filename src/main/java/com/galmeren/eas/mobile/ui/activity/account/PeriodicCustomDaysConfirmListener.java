package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Confirm handler for the periodic sync-days dialog. It writes the seven checked positions into
 * the static Customschedule.dayLimitFlags, hands the array to ScheduleManager.toDayMask, and
 * stores the result in periodicOkDayCount. With no day checked, it shows a warning that reopens
 * dialog 2 through PeriodicCustomDaysRetryListener. Otherwise it labels the periodic days button
 * "Custom".
 */
final class PeriodicCustomDaysConfirmListener implements android.content.DialogInterface.OnClickListener {

    final Customschedule schedule;

    PeriodicCustomDaysConfirmListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Reset first, so it is true only if this pass finds a checked position.
        schedule.enabled = false;
        SparseBooleanArray sparsebooleanarray = ((AlertDialog) dialoginterface).getListView().getCheckedItemPositions();
        // List position n writes flag n for n from 0 to 6. For example, checking positions 0 and 6
        // yields {1,0,0,0,0,0,1}. The array is static and shared by all instances.
        if (sparsebooleanarray.get(0)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[0] = 1;
        } else {
            Customschedule.dayLimitFlags[0] = 0;
        }
        if (sparsebooleanarray.get(1)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[1] = 1;
        } else {
            Customschedule.dayLimitFlags[1] = 0;
        }
        if (sparsebooleanarray.get(2)) {
            Customschedule.dayLimitFlags[2] = 1;
            schedule.enabled = true;
        } else {
            Customschedule.dayLimitFlags[2] = 0;
        }
        if (sparsebooleanarray.get(3)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[3] = 1;
        } else {
            Customschedule.dayLimitFlags[3] = 0;
        }
        if (sparsebooleanarray.get(4)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[4] = 1;
        } else {
            Customschedule.dayLimitFlags[4] = 0;
        }
        if (sparsebooleanarray.get(5)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[5] = 1;
        } else {
            Customschedule.dayLimitFlags[5] = 0;
        }
        if (sparsebooleanarray.get(6)) {
            schedule.enabled = true;
            Customschedule.dayLimitFlags[6] = 1;
        } else {
            Customschedule.dayLimitFlags[6] = 0;
        }
        // Computed before the empty check, so it changes even when nothing was picked.
        schedule.periodicOkDayCount = ScheduleManager.toDayMask(Customschedule.dayLimitFlags);
        // The warning is built on appContext, and its OK button returns the user to the periodic
        // day picker.
        if (!schedule.enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(schedule.appContext);
            builder.setTitle(R.string.customschedule).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.select_one_day).setNeutralButton(android.R.string.ok, new PeriodicCustomDaysRetryListener(this)).create().show();
        } else {
            ((Button)schedule.findViewById(R.id.periodicsyncdays)).setText("Custom");
        }
    }
}
