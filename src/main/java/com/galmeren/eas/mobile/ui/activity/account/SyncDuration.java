/*
 * Lets the user pick a start and end time, with both pickers preset from the STIME and ETIME
 * extras. Both pickers go to SyncDurationOkListener, and cancel goes to
 * SyncDurationCancelListener. Like the other schedule screens, it clears ScheduleManager.monthSet
 * on destroy unless it was finishing when it paused.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class SyncDuration extends Activity {
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_duration);
        TimePicker startTimePicker = (TimePicker) findViewById(R.id.szDuSTimepick);
        TimePicker endTimePicker = (TimePicker) findViewById(R.id.szDuETimepick);
        // Extras must be present. A missing STIME or ETIME reads as 0 and sets that picker to hour
        // 0.
        Bundle extras = getIntent().getExtras();
        // STIME and ETIME are the schedule's start and end hours; setCurrentHour takes 0–23
        // whatever the display mode.
        startTimePicker.setCurrentHour(extras.getInt("STIME"));
        endTimePicker.setCurrentHour(extras.getInt("ETIME"));

        Button okButton = (Button) findViewById(R.id.btnSzDusSet);
        okButton.setOnClickListener(new SyncDurationOkListener(this, startTimePicker, endTimePicker));

        Button cancelButton = (Button) findViewById(R.id.btnSzDuCancel);
        cancelButton.setOnClickListener(new SyncDurationCancelListener(this));
    }

    private boolean wasFinishing;

    @Override
    protected void onDestroy() {
        if (!wasFinishing) {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        wasFinishing = this.isFinishing();
        super.onPause();
    }
}
