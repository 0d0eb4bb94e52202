/*
 * Opens the same form layout as the edit screen but titled "New Event". It wires the four buttons
 * and the start, end and reminder fields to their listeners, and unlike the edit screen wires no
 * invite checkbox or vibrate toggle. Picker results return through onActivityResult with request
 * codes 0, 1 and 2 and fill the matching field; any other code finishes the screen. Receiver
 * registration and the monthSet reset follow the same resume, stop, pause and destroy order as the
 * other calendar screens.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class CalendarNewEvent extends Activity
{
    BroadcastReceiver wipeReceiver = new FinishNewEventReceiver(this);
    /**
     * Set in onPause from isFinishing() and read in onDestroy.
     */
    private boolean finishing;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        // The request code picks the field: 0 is start and 1 is end, both from DATE_DISPLAY; 2 is
        // reminder, from REMINDER.
        switch (requestCode)
        {
            case 0 :
                // A null result intent leaves the field as it was.
                if (data != null)
                {
                    extras = data.getExtras();
                    EditText startEdit = (EditText) findViewById(R.id.txtCalEditStartTime);
                    startEdit.setText(extras.getString("DATE_DISPLAY"));
                }
                break;
            case 1 :
                if (data != null)
                {
                    extras = data.getExtras();
                    EditText endEdit = (EditText) findViewById(R.id.txtCalEditEndTime);
                    endEdit.setText(extras.getString("DATE_DISPLAY"));
                }
                break;
            case 2 :
                if (data != null)
                {
                    extras = data.getExtras();
                    EditText reminderEdit = (EditText) findViewById(R.id.txtCalEditReminder);
                    reminderEdit.setText(extras.getString("REMINDER"));
                }
                break;
            // Unknown request codes close this screen.
            default :
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Shares calendar_event_edit with the edit screen, so the field ids are the CalEdit ones
        // and the title is set below.
        this.setContentView(R.layout.calendar_event_edit);
        TextView titleTextView = (TextView) findViewById(R.id.lblCalendarEdit);
        titleTextView.setText("New Event");
        titleTextView.setVisibility(View.VISIBLE);
		Button btnSaveonPhone = (Button)findViewById(R.id.btnCalEditSaveonPhone);
		Button btnSaveonServer = (Button)findViewById(R.id.btnCalEditSaveonServer);
		Button btnInviteByMail = (Button)findViewById(R.id.btnCalEditInvitebyMail);
		Button btnReset = (Button)findViewById(R.id.btnCalEditReset);
		EditText txtCalEditStartTime = (EditText)findViewById(R.id.txtCalEditStartTime);
		EditText txtCalEditEndTime = (EditText)findViewById(R.id.txtCalEditEndTime);
		EditText txtCalEditReminder = (EditText)findViewById(R.id.txtCalEditReminder);
		// The four buttons each get their own listener constructed with this activity.
		btnSaveonPhone.setOnClickListener(new NoOpEventClickListener(this));
		btnSaveonServer.setOnClickListener(new NoOpEventDetailClickListener(this));
		btnInviteByMail.setOnClickListener(new NoOpEventTitleClickListener(this));
		btnReset.setOnClickListener(new NoOpEventSaveClickListener(this));
		// Start, end and reminder fields open their pickers through these listeners, whose results
		// land in onActivityResult.
		txtCalEditStartTime.setOnClickListener(new StartTimeClickListener(this));
		txtCalEditEndTime.setOnClickListener(new EndTimeClickListener(this));
		txtCalEditReminder.setOnClickListener(new ReminderClickListener(this));
    }

    @Override
    protected void onDestroy()
    {
        // Reset only when the last onPause did not see the activity finishing.
        if (!this.finishing)
        {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Read before super.onPause so onDestroy knows whether this pause led to a finish.
        this.finishing = isFinishing();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume registers the receiver, and onStop removes it.
        registerReceiver(this.wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // The catch absorbs the exception thrown when the receiver is not registered.
            unregisterReceiver(this.wipeReceiver);
        } catch (Exception e) {}
    }
}
