/*
 * Click handler for one reminder radio button: when that button is checked, it hides the value
 * picker and unchecks the on-time and none choices.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderDisableListener implements View.OnClickListener {
    final RadioButton cal;
    final Button nextButton;
    final TextView view;
    final Button prevButton;
    final RadioButton onTIme;
    final RadioButton None;
    final ReminderSettings settings;

    ReminderDisableListener(ReminderSettings rs, RadioButton disable, Button next, TextView tv, Button prev,
    		  RadioButton of, RadioButton de) {
        settings = rs;
        cal = disable;
        nextButton = next;
        view = tv;
        prevButton = prev;
        onTIme = of;
        None = de;
    }

    @Override
    public final void onClick(View v) {
        // Acts only when the click left this button checked; an unchecking click changes nothing.
        if( cal.isChecked()) {
        	// GONE also frees the layout space of the next and previous buttons and the value
        	// text.
        	nextButton.setVisibility(View.GONE);
        	view.setVisibility(View.GONE);
        	prevButton.setVisibility(View.GONE);
        	onTIme.setChecked(false);
        	None.setChecked(false);

        }
    }
}
