/*
 * Click handler for the custom reminder button: when it is checked, it shows the value picker,
 * unchecks on-time and none, and resets the picker to its first label.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderEnableListener implements View.OnClickListener {
    final RadioButton calenderEnabled;
    final Button nextButton;
    final TextView view;
    final Button prevButton;
    final RadioButton onTIme;
    final RadioButton None;
    final ReminderSettings settings;

    ReminderEnableListener(ReminderSettings rs, RadioButton en, Button next, TextView tv, Button prev,
    		 RadioButton of, RadioButton de) {
        settings = rs;
        calenderEnabled = en;
        nextButton = next;
        view = tv;
        prevButton = prev;
        onTIme = of;
        None = de;
    }

    @Override
    public final void onClick(View v) {
        if( calenderEnabled.isChecked()) {
        	nextButton.setVisibility(View.VISIBLE);
        	view.setVisibility(View.VISIBLE);
        	prevButton.setVisibility(View.VISIBLE);
        	onTIme.setChecked(false);
        	None.setChecked(false);

            // The tag holds the label index as a string; the next and previous handlers parse it,
            // so tag and text must be set together.
            view.setTag("0");
            view.setText(settings.reminderLabels[0]);
        }
    }
}
