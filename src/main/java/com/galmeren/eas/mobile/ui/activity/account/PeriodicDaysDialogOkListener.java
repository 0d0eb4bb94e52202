/*
 * OK handler for the days dialog behind the periodicsyncdays button. It maps periodicDayMode 0, 1
 * and 2 to Every Day, Week Days and Custom, and writes the first two labels onto the button.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class PeriodicDaysDialogOkListener implements DialogInterface.OnClickListener {
    final Customschedule settings;

    PeriodicDaysDialogOkListener(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String daysLabel = "";
        Button periodicSyncDaysButton = (Button) settings.findViewById(
                R.id.periodicsyncdays);
        if (settings.periodicDayMode == 0) {
            daysLabel = "Every Day";
        } else if (settings.periodicDayMode == 1) {
            daysLabel = "Week Days";
        } else if (settings.periodicDayMode == 2) {
            daysLabel = "Custom";
        }

        // Custom leaves the button alone and opens managed dialog 4 for choosing days. Any mode
        // outside 0 to 2 gives the button an empty label.
        if (settings.periodicDayMode == 2) {
            settings.showDialog(4);
        } else {
            periodicSyncDaysButton.setText(daysLabel);
        }
    }
}
