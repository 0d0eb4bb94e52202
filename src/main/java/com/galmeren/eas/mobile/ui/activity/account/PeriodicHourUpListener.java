/*
 * Click handler that steps a periodic hour field forward by one, wrapping from 23 to 0. The number
 * lives in the TextView's tag as a string, and the visible text comes from schedule.hourLabels.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class PeriodicHourUpListener implements android.view.View.OnClickListener {

    final Customschedule schedule;

    PeriodicHourUpListener(Customschedule customschedule, TextView textview) {
        schedule = customschedule;
        textView = textview;
    }
    
    public final void onClick(View view) {
        int i = Integer.parseInt((String)textView.getTag());
        // The tag must parse as an int. Tag "23" becomes "0", and tag "8" becomes "9" with label
        // hourLabels[9].
        if (i == 23) {
            textView.setText(schedule.hourLabels[0]);
            textView.setTag("0");
            return;
        } else {
            textView.setText(schedule.hourLabels[i + 1]);
            textView.setTag(String.valueOf(i + 1));
            return;
        }
    }

    final TextView textView;
}
