/*
 * Cycles a frequency view on the auto-sync time screen one step down through the five
 * frequencyLabels entries, wrapping index 0 to 4. The tag holds the index as a decimal string from
 * 0 to 4. For example, "0" becomes "4".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class TimeStepDownListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;
    final TextView timeView;

    TimeStepDownListener(AutosyncTimeSettings settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View v) {
        int impCount = Integer.parseInt(
                (String) timeView.getTag());
        if (impCount == 0) {
            timeView.setText(settings.frequencyLabels[4]);
            timeView.setTag("4");
        } else {
            timeView.setText(settings.frequencyLabels[impCount - 1]);
            timeView.setTag("" + (impCount - 1));
        }
    }
}
