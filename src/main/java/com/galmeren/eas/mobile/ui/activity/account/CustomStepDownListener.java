/*
 * Cycles a frequency view on the custom schedule screen one step down through the five
 * frequencyLabels entries, wrapping from index 0 to 4. The tag stores the index as a decimal
 * string and must parse to 0 to 4. For example, "2" becomes "1".
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomStepDownListener implements View.OnClickListener {
    final Customschedule settings;
    final TextView timeView;

    CustomStepDownListener(Customschedule settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View arg0) {
        int dayCount = Integer.parseInt(
                (String) timeView.getTag());
        if (dayCount == 0) {
            timeView.setText(settings.frequencyLabels[4]);
            timeView.setTag("4");
        } else {
            timeView.setText(settings.frequencyLabels[dayCount - 1]);
            timeView.setTag("" + (dayCount - 1));
        }
    }
}
