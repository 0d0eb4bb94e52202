/*
 * Dialog button handler that sets schedule.periodicDayMode from the list's checked rows, testing
 * positions 0, 1 and 2 in that order.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class SyncIntervalChoiceListener implements DialogInterface.OnClickListener {

    final Customschedule schedule;

    SyncIntervalChoiceListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        ListView listview = ((AlertDialog) dialoginterface).getListView();
        listview.getCheckedItemPositions();
        // The first checked row wins. If rows 1 and 2 are both checked, the mode becomes 1. If
        // none of the three is checked, periodicDayMode keeps its earlier value.
        if (listview.getCheckedItemPositions().get(0))
            schedule.periodicDayMode = 0;
        else
            if (listview.getCheckedItemPositions().get(1))
                schedule.periodicDayMode = 1;
            else
                if (listview.getCheckedItemPositions().get(2))
                    schedule.periodicDayMode = 2;
        (new StringBuilder("iSelected...........")).append(schedule.periodicDayMode);
    }
}
