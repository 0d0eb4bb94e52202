/*
 * Dialog button handler that clears all seven day rows, then resets the days button and mode from
 * schedule.dpDayLabel. "Every Day", "Week Days" and "Custom" map to modes 0, 1 and 2.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;

final class ResetDaysListener implements android.content.DialogInterface.OnClickListener {

    final Customschedule schedule;

    ResetDaysListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        ListView listview = ((AlertDialog) dialoginterface).getListView();
        listview.getCheckedItemPositions();
        // Every row 0 to 6 is unchecked regardless of the label.
        listview.setItemChecked(0, false);
        listview.setItemChecked(1, false);
        listview.setItemChecked(2, false);
        listview.setItemChecked(3, false);
        listview.setItemChecked(4, false);
        listview.setItemChecked(5, false);
        listview.setItemChecked(6, false);
        // An unmatched label leaves this empty, so the button loses its text and the day fields
        // are untouched.
        String s = "";
        Button button = (Button)schedule.findViewById(R.id.dpsyncdaysbutton);
        if (schedule.dpDayLabel.equals("Every Day")) {
            s = "Every Day";
            // 127 sets the low seven bits, while the "Week Days" value 62 sets bits 1 through 5.
            schedule.dpDayCount = 127;
            schedule.dpDayMode = 0;
        } else
        if (schedule.dpDayLabel.equals("Week Days")) {
            s = "Week Days";
            schedule.dpDayCount = 62;
            schedule.dpDayMode = 1;
        } else
        if (schedule.dpDayLabel.equals("Custom")) {
            // "Custom" sets only the mode and keeps the current dpDayCount.
            s = "Custom";
            schedule.dpDayMode = 2;
        }
        button.setText(s);
    }
}
