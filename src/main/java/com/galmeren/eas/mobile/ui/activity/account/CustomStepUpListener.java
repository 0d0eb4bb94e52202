/*
 * Cycles a frequency view on the custom schedule screen one step up through the five
 * frequencyLabels entries, wrapping from 4 back to 0. The index lives in the view's tag as a
 * decimal string and must be between 0 and 4, or the array lookup fails.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class CustomStepUpListener implements View.OnClickListener {
    final Customschedule settings;
    final TextView timeView;

    CustomStepUpListener(Customschedule settings, TextView timeView) {
        this.settings = settings;
        this.timeView = timeView;
    }

    @Override
    public final void onClick(View arg0) {
        int freqImpCount = Integer.parseInt((String) timeView.getTag());
        if (freqImpCount == 4) {
            timeView.setText(settings.frequencyLabels[0]);
            timeView.setTag("0");
        } else {
            timeView.setText(settings.frequencyLabels[freqImpCount + 1]);
            timeView.setTag("" + (freqImpCount + 1));
        }
    }
}
