/*
 * Positive-button handler for the days dialog behind the periodicsyncdays button. It converts
 * periodicDayLabel into periodicDayMode and periodicDayCount and shows that label on the button.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class PeriodicDaysDialogPositiveListener implements DialogInterface.OnClickListener {
    final Customschedule settings;

    PeriodicDaysDialogPositiveListener(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String daysLabel = "";
        Button periodicSyncDaysButton = (Button) settings.findViewById(
                R.id.periodicsyncdays);
        // Every Day sets count 127 and mode 0, and Week Days sets count 62 and mode 1. Custom sets
        // mode 2 but keeps the existing count. An unrecognised label changes neither field and
        // leaves the button text empty.
        if (settings.periodicDayLabel.equals("Every Day")) {
            daysLabel = "Every Day";
            settings.periodicDayCount = 127;
            settings.periodicDayMode = 0;
        } else if (settings.periodicDayLabel.equals("Week Days")) {
            daysLabel = "Week Days";
            settings.periodicDayCount = 62;
            settings.periodicDayMode = 1;
        } else if (settings.periodicDayLabel.equals("Custom")) {
            daysLabel = "Custom";
            settings.periodicDayMode = 2;
        }
        periodicSyncDaysButton.setText(daysLabel);
    }
}
