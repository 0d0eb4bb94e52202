/*
 * OK handler for the days dialog behind dpsyncdaysbutton. It maps dpDayMode 0, 1 and 2 to Every
 * Day, Week Days and Custom. For the first two it writes the label onto the button.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

final class DaysDialogOkListener implements DialogInterface.OnClickListener {
    final Customschedule settings;

    DaysDialogOkListener(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String daysLabel = "";
        Button syncDaysButton = (Button) settings.findViewById(
                R.id.dpsyncdaysbutton);
        if (settings.dpDayMode == 0) {
            daysLabel = "Every Day";
        } else if (settings.dpDayMode == 1) {
            daysLabel = "Week Days";
        } else if (settings.dpDayMode == 2) {
            daysLabel = "Custom";
        }

        // Custom does not touch the button; it opens managed dialog 3 for choosing days. Any mode
        // other than 0, 1 or 2 sets the button text to an empty string.
        if (settings.dpDayMode == 2) {
            settings.showDialog(3);
        } else {
            syncDaysButton.setText(daysLabel);
        }
    }
}
