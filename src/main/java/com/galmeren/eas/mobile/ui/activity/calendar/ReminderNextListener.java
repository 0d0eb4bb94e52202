/*
 * Click handler that steps the reminder picker forward one label, wrapping after the last.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.TextView;

final class ReminderNextListener implements View.OnClickListener {
    final TextView view;
    final ReminderSettings settings;

    ReminderNextListener(ReminderSettings rs, TextView tv) {
        settings = rs;
        view = tv;
    }

    @Override
    public final void onClick(View v) {
    	settings.reminderIndex = Integer.parseInt(view.getTag().toString());

        // The index comes from the view's tag; with maxIndex 3, tag "3" wraps to label 0 with tag
        // "0", and tag "1" moves to label 2 with tag "2".
        if (settings.reminderIndex == settings.maxIndex) {
            view.setText(settings.reminderLabels[0]);
            view.setTag("0");
        }
        else {
        	view.setText(settings.reminderLabels[settings.reminderIndex + 1]);
            view.setTag(Integer.toString(settings.reminderIndex + 1));
        }
        
    }
}
