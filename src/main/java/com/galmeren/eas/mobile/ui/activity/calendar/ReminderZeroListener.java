/*
 * Click handler for the zero-minute reminder button: when it is checked, it hides the value
 * picker, unchecks on-time and none, and puts "0 min" in the value text.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderZeroListener implements View.OnClickListener {
    final RadioButton cal;
    final Button nextButton;
    final TextView view;
    final Button prevButton;
    final RadioButton onTIme;
    final RadioButton None;
    final ReminderSettings settings;

    ReminderZeroListener(ReminderSettings rs, RadioButton zero, Button next, TextView tv, Button prev,
    		  RadioButton of, RadioButton de) {
        settings = rs;
        cal = zero;
        nextButton = next;
        view = tv;
        prevButton = prev;
        onTIme = of;
        None = de;
    }

    @Override
    public final void onClick(View v) {
        if( cal.isChecked()) {
        	nextButton.setVisibility(View.GONE);
        	view.setVisibility(View.GONE);
        	prevButton.setVisibility(View.GONE);
        	onTIme.setChecked(false);
        	None.setChecked(false);

            // The hidden value text carries "0 min" while its tag keeps the old index, so later
            // next or previous clicks step from that index.
            view.setText("0 min");
        }
    }
}
