/*
 * Increments the hour in a time view's tag on the auto-sync time screen, wrapping 23 to 0. The
 * view shows hourLabels at the new index, and the tag keeps the number as a decimal string for the
 * next click.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class TimeHourUpListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    final TextView timeView;

    TimeHourUpListener(AutosyncTimeSettings settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View arg0) {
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
