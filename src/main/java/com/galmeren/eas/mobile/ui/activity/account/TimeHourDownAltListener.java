/*
 * Steps the hour in a time view on the auto-sync time screen down by one and wraps from 0 to 23.
 * The current hour is parsed from the view's tag, which must be 0 to 23, and hourLabels supplies
 * the new text. For example, "1" becomes "0".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class TimeHourDownAltListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    final TextView timeView;

    TimeHourDownAltListener(AutosyncTimeSettings settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View v) {
        int timeCount = Integer.parseInt((String) timeView.getTag());
        if (timeCount == 0) {
            timeView.setText(settings.hourLabels[23]);
            timeView.setTag("23");
        } else {
            timeView.setText(settings.hourLabels[timeCount - 1]);
            timeView.setTag("" + (timeCount - 1));
        }
    }
}
