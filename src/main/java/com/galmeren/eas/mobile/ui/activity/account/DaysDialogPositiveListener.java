/*
 * Positive-button handler for the days dialog behind dpsyncdaysbutton. It turns dpDayLabel into a
 * mode and a day count and shows that label on the button.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class DaysDialogPositiveListener implements DialogInterface.OnClickListener {
    final Customschedule settings;

    DaysDialogPositiveListener(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String daysLabel = "";
        Button syncDaysButton = (Button) settings.findViewById(
                R.id.dpsyncdaysbutton);
        // Every Day sets dpDayCount to 127 and mode 0, and Week Days sets it to 62 and mode 1.
        // Custom sets mode 2 but keeps the current dpDayCount. An unknown label changes no field
        // and blanks the button.
        if (settings.dpDayLabel.equals("Every Day")) {
            daysLabel = "Every Day";
            settings.dpDayCount = 127;
            settings.dpDayMode = 0;
        } else if (settings.dpDayLabel.equals("Week Days")) {
            daysLabel = "Week Days";
            settings.dpDayCount = 62;
            settings.dpDayMode = 1;
        } else if (settings.dpDayLabel.equals("Custom")) {
            daysLabel = "Custom";
            settings.dpDayMode = 2;
        }
        syncDaysButton.setText(daysLabel);
    }
}
