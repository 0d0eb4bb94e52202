/*
 * Click handler that turns the reminder screen's checked choice into a string, stores it in
 * reminderValue, returns it under the REMINDER extra and closes the screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

final class ReminderDoneListener implements View.OnClickListener {
    final ReminderSettings settings;
    final RadioButton calenderEnabled;
    final TextView selectedValue;
    final RadioButton onTime;

    ReminderDoneListener(ReminderSettings rs, RadioButton cale, TextView val, RadioButton onTim) {
        settings = rs;
        calenderEnabled = cale;
        selectedValue = val;
        onTime = onTim;
    }

    @Override
    public final void onClick(View arg0) {
        // The custom choice wins over on-time, and any other state, including nothing checked,
        // falls back to None.
        if( calenderEnabled.isChecked()) {
            // The stored text is whatever label the next and previous buttons last left in the
            // value view.
            settings.reminderValue = selectedValue.getText().toString();

            Intent inte = new Intent();
            inte.putExtra("REMINDER",  settings.reminderValue);
            // -1 is Activity.RESULT_OK, so the caller reads the extra in onActivityResult.
            settings.setResult(-1, inte);
            settings.finish();
        }
        else if( onTime.isChecked()){
        	settings.reminderValue = "On Time";

            Intent inte = new Intent();
            inte.putExtra("REMINDER",  settings.reminderValue);
            settings.setResult(-1, inte);
            settings.finish();
        }
        else {
        	settings.reminderValue = "None";

            Intent inte = new Intent();
            inte.putExtra("REMINDER",  settings.reminderValue);
            settings.setResult(-1, inte);
            settings.finish();
        }
    }
}
