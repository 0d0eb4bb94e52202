/*
 * Decrements the hour held in a time view's tag on the auto-sync time screen, wrapping from 0 to
 * 23. The text comes from hourLabels at the new index, and the tag is updated too, so repeated
 * clicks keep counting down correctly.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class TimeHourDownListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    final TextView timeView;

    TimeHourDownListener(AutosyncTimeSettings settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View arg0) {
        int timeCount = Integer.parseInt(
                (String) timeView.getTag());
        if (timeCount == 0) {
            timeView.setText(settings.hourLabels[23]);
            timeView.setTag("23");
        } else {
            timeView.setText(settings.hourLabels[timeCount - 1]);
            timeView.setTag("" + (timeCount - 1));
        }
    }
}
