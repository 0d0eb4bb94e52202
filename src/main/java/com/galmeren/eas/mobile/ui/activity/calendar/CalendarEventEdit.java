/*
 * Shows the calendar event form titled "Edit" and wires each button and field to its own listener.
 * The invite checkbox listener is given the required, resource and optional attendee labels and
 * fields. Picker results come back through onActivityResult, where the request code chooses the
 * field to fill: 0 start time, 1 end time, 2 reminder. A remote-wipe receiver is registered on
 * each resume and removed on stop. onDestroy resets ScheduleManager.monthSet unless the last
 * onPause saw the activity finishing.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class CalendarEventEdit extends Activity
{
    BroadcastReceiver wipeReceiver = new CalendarEventEditCloseReceiver(this);
    /**
     * Holds isFinishing() from the latest onPause, for onDestroy to read.
     */
    private boolean finishing;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        // These request codes must match the ones used when the pickers are launched. Start and
        // end read the DATE_DISPLAY extra; the reminder reads REMINDER.
        switch (requestCode)
        {
            case 0 :
                // Null data, as from a cancelled picker, leaves the field unchanged.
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
            // Any other request code closes this screen.
            default :
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.calendar_event_edit);
        TextView titleTextView = (TextView) findViewById(R.id.lblCalendarEdit);
        // The layout is shared with the new-event screen, so the title is set in code.
        titleTextView.setText("Edit");
        titleTextView.setVisibility(View.VISIBLE);
		Button btnSaveonPhone = (Button)findViewById(R.id.btnCalEditSaveonPhone);
		Button btnSaveonServer = (Button)findViewById(R.id.btnCalEditSaveonServer);
		Button btnInviteByMail = (Button) findViewById(R.id.btnCalEditInvitebyMail);
		Button btnReset = (Button) findViewById(R.id.btnCalEditReset);
		EditText txtCalEditStartTime = (EditText) findViewById(R.id.txtCalEditStartTime);
		EditText txtCalEditEndTime = (EditText) findViewById(R.id.txtCalEditEndTime);
		ToggleButton tglBtnCalEditVibrate = (ToggleButton) findViewById(R.id.tglBtnCalEditVibrate);
		EditText txtCalEditReminder = (EditText) findViewById(R.id.txtCalEditReminder);
		final CheckBox chckBoxCalEdit = (CheckBox) findViewById(R.id.chckCalEditInvite);
		final TextView lblCalEditRequired = (TextView) findViewById(R.id.lblCalEditRequired);
		final EditText txtCalEditRequired = (EditText) findViewById(R.id.txtCalEditRequired);
		final TextView lblCalEditResource = (TextView) findViewById(R.id.lblCalEditResource);
		final EditText txtCalEditResource = (EditText) findViewById(R.id.txtCalEditResource);
		final TextView lblCalEditOptional = (TextView) findViewById(R.id.lblCalEditOptional);
		final EditText txtCalEditOptional = (EditText) findViewById(R.id.txtCalEditOptional);
		// The invite listener is given all six attendee views so it can act on them when the
		// checkbox is clicked.
		chckBoxCalEdit.setOnClickListener(new InviteToggleListener(this, chckBoxCalEdit, lblCalEditRequired, txtCalEditRequired, lblCalEditResource, txtCalEditResource, lblCalEditOptional, txtCalEditOptional));
		btnSaveonPhone.setOnClickListener(new CalendarEventEditPlaceholderListener(this));
		btnSaveonServer.setOnClickListener(new CalendarEventEditPlaceholderListenerB(this));
		btnInviteByMail.setOnClickListener(new CalendarEventEditPlaceholderListenerC(this));
		btnReset.setOnClickListener(new CalendarEventEditPlaceholderListenerD(this));
		txtCalEditStartTime.setOnClickListener(new CalendarEventEditOpenStartTimeListener(this));
		txtCalEditEndTime.setOnClickListener(new CalendarEventEditOpenEndTimeListener(this));
		// The toggle listener is given the toggle itself.
		tglBtnCalEditVibrate.setOnClickListener(new CalendarEventEditToggleListener(this, tglBtnCalEditVibrate));
		txtCalEditReminder.setOnClickListener(new CalendarEventEditOpenReminderListener(this));
    }

    @Override
    protected void onDestroy()
    {
        if (!this.finishing)
        {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Read before super.onPause so onDestroy can tell a finish from a destroy without
        // finish().
        this.finishing = isFinishing();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered on every resume and removed again in onStop.
        registerReceiver(this.wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // The catch absorbs the exception thrown when no registration exists.
            unregisterReceiver(this.wipeReceiver);
        } catch (Exception e) {}
    }
}
