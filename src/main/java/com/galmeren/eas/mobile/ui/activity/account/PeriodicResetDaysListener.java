/*
 * Dialog button handler that unchecks all seven day rows, then restores the periodic days button
 * and mode from schedule.periodicDayLabel. The three known labels map to modes 0, 1 and 2.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;

final class PeriodicResetDaysListener implements android.content.DialogInterface.OnClickListener {

    final Customschedule schedule;

    PeriodicResetDaysListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        ListView listview = ((AlertDialog) dialoginterface).getListView();
        listview.getCheckedItemPositions();
        // Rows 0 to 6 are cleared whatever the label, so the list starts empty next time.
        listview.setItemChecked(0, false);
        listview.setItemChecked(1, false);
        listview.setItemChecked(2, false);
        listview.setItemChecked(3, false);
        listview.setItemChecked(4, false);
        listview.setItemChecked(5, false);
        listview.setItemChecked(6, false);
        // If the label matches none of the three strings, the button text becomes empty and the
        // day fields stay unchanged.
        String s = "";
        Button button = (Button)schedule.findViewById(R.id.periodicsyncdays);
        if (schedule.periodicDayLabel.equals("Every Day")) {
            s = "Every Day";
            // 127 has the low seven bits set, while the "Week Days" value 62 has bits 1 through 5
            // set.
            schedule.periodicDayCount = 127;
            schedule.periodicDayMode = 0;
        } else
        if (schedule.periodicDayLabel.equals("Week Days")) {
            s = "Week Days";
            schedule.periodicDayCount = 62;
            schedule.periodicDayMode = 1;
        } else
        if (schedule.periodicDayLabel.equals("Custom")) {
            // "Custom" only changes the mode and keeps the existing periodicDayCount.
            s = "Custom";
            schedule.periodicDayMode = 2;
        }
        button.setText(s);
    }
}
