/*
 * Click handler that steps the reminder picker back one label, wrapping from the first to
 * maxIndex.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderPrevListener implements View.OnClickListener {
    final TextView view;
    final ReminderSettings settings;

    ReminderPrevListener(ReminderSettings rs, TextView tv) {
        settings = rs;
        view = tv;
    }

    @Override
    public final void onClick(View v) {
    	settings.reminderIndex = Integer.parseInt(view.getTag().toString());

        // With maxIndex 3, tag "0" wraps to label 3 and tag "2" moves to label 1; the tag is read
        // through toString, so the Integer tag stored here parses too.
        if (settings.reminderIndex == 0) {
            view.setText(settings.reminderLabels[settings.maxIndex]);
            view.setTag(settings.maxIndex);
        }
        else {
        	view.setText(settings.reminderLabels[settings.reminderIndex - 1]);
            view.setTag(Integer.toString(settings.reminderIndex - 1));
        }
    }
}
