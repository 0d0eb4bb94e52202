/*
 * Steps the hour in a time view on the auto-sync time screen up by one and wraps from 23 to 0. The
 * tag must parse to 0 to 23, and hourLabels supplies the text. For example, "23" becomes "0" and
 * "8" becomes "9".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class TimeHourUpAltListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    final TextView timeView;

    TimeHourUpAltListener(AutosyncTimeSettings settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View v) {
        int timeCount = Integer.parseInt((String) timeView.getTag());
        if (timeCount == 23) {
            timeView.setText(settings.hourLabels[0]);
            timeView.setTag("0");
        } else {
            timeView.setText(settings.hourLabels[timeCount + 1]);
            timeView.setTag("" + (timeCount + 1));
        }
    }
}
