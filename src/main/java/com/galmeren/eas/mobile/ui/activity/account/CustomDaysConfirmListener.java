/*
 * Confirm handler for the sync-days dialog. It copies the seven checked list positions into the
 * static Customschedule.dayCheckedFlags array and passes that array to ScheduleManager.toDayMask.
 * If no day is checked, it shows a warning whose OK button reopens dialog 1 through
 * CustomDaysRetryListener. Otherwise it sets the days button's label to "Custom".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class CustomDaysConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Cleared first, so it ends true only if at least one of the seven positions below is
        // checked in this pass.
        schedule.enabled = false;
        SparseBooleanArray sparsebooleanarray = ((AlertDialog) dialoginterface).getListView().getCheckedItemPositions();
        // Position n sets flag n, for n from 0 to 6. For example, checking only positions 1 and 3
        // leaves {0,1,0,1,0,0,0}. The array is static, so every Customschedule shares it.
        if (sparsebooleanarray.get(0)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[0] = 1;
        } else {
            Customschedule.dayCheckedFlags[0] = 0;
        }
        if (sparsebooleanarray.get(1)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[1] = 1;
        } else {
            Customschedule.dayCheckedFlags[1] = 0;
        }
        if (sparsebooleanarray.get(2)) {
            Customschedule.dayCheckedFlags[2] = 1;
            schedule.enabled = true;
        } else {
            Customschedule.dayCheckedFlags[2] = 0;
        }
        if (sparsebooleanarray.get(3)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[3] = 1;
        } else {
            Customschedule.dayCheckedFlags[3] = 0;
        }
        if (sparsebooleanarray.get(4)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[4] = 1;
        } else {
            Customschedule.dayCheckedFlags[4] = 0;
        }
        if (sparsebooleanarray.get(5)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[5] = 1;
        } else {
            Customschedule.dayCheckedFlags[5] = 0;
        }
        if (sparsebooleanarray.get(6)) {
            schedule.enabled = true;
            Customschedule.dayCheckedFlags[6] = 1;
        } else {
            Customschedule.dayCheckedFlags[6] = 0;
        }
        // Stored before the empty check, so it is updated even when no day was chosen.
        schedule.dpOkDayCount = ScheduleManager.toDayMask(Customschedule.dayCheckedFlags);
        // With nothing checked, the warning is built on appContext, and its button sends the user
        // back to the day picker.
        if (!schedule.enabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(schedule.appContext);
            builder.setTitle(R.string.customschedule).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.select_one_day).setNeutralButton(android.R.string.ok, new CustomDaysRetryListener(this)).create().show();
        } else {
            ((Button)schedule.findViewById(R.id.dpsyncdaysbutton)).setText("Custom");
        }
    }

    final Customschedule schedule;

    CustomDaysConfirmListener(Customschedule customschedule) {
        this.schedule = customschedule;
    }
}
