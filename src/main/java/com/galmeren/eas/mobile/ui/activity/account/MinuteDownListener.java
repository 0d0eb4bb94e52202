/*
 * Click handler that lowers the number held as a string in the TextView's tag by one, wrapping
 * from 0 to 23, and shows the matching entry of schedule.hourLabels.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

final class MinuteDownListener implements android.view.View.OnClickListener {

    final Customschedule schedule;

    MinuteDownListener(Customschedule customschedule, TextView textview) {
        schedule = customschedule;
        textView = textview;
    }
    
    public final void onClick(View view) {
        int i = Integer.parseInt((String)textView.getTag());
        // The tag must parse as an int. Tag "0" gives "23", and tag "10" gives "9" with label
        // hourLabels[9].
        if (i == 0) {
            textView.setText(schedule.hourLabels[23]);
            textView.setTag("23");
            return;
        } else {
            textView.setText(schedule.hourLabels[i - 1]);
            textView.setTag(String.valueOf(i - 1));
            return;
        }
    }

    final TextView textView;
}
