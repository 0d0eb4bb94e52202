/*
 * Moves the hour shown in a time view one step down on the custom schedule screen, wrapping from 0
 * to 23. The current value comes from the view's tag, which must parse to 0 to 23. Text and tag
 * are both updated, so the next click starts from the new hour.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomHourDownListener implements View.OnClickListener {
    final Customschedule settings;
    final TextView timeView;

    CustomHourDownListener(Customschedule settings, TextView timeView) {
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
