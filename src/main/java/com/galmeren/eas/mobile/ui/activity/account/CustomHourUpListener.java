/*
 * Steps the hour in a time view on the custom schedule screen up by one and wraps from 23 to 0. It
 * reads the current value from the tag, which must parse to 0 to 23, and shows hourLabels at the
 * new index. For example, "22" becomes "23", then "0".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomHourUpListener implements View.OnClickListener {
    final Customschedule settings;
    final TextView timeView;

    CustomHourUpListener(Customschedule settings, TextView timeView) {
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
