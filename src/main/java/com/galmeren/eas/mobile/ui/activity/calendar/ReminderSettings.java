/*
 * Lets the user choose an event reminder as on time, none, or a custom offset stepped through
 * reminderLabels with the increase and decrease buttons. onCreate wires each radio button and
 * button to a listener that shares the same views, then sets the starting state from the REM_VALUE
 * extra. For a custom value, its position in reminderLabels is stored as the text view's tag.
 * activeInstance points at the live activity until it is destroyed, and the remote wipe receiver
 * is registered only between onStart and onStop.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class ReminderSettings extends Activity {

    public ReminderSettings() {
        finishing = false;
        remoteWipeReceiver = new SyncStateReceiver(this);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activeInstance=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminders);
        // The 15 labels give maxIndex 14, the last valid index.
        maxIndex = reminderLabels.length - 1;
        TextView textView = (TextView) findViewById(R.id.tvReminder);
        RadioButton radiobutton = (RadioButton) findViewById(R.id.rdBtnCustom);
        RadioButton radiobutton1 = (RadioButton) findViewById(R.id.rdBtnOnTime);
        RadioButton radiobutton2 = (RadioButton) findViewById(R.id.rdBtnNone);
        Button button = (Button) findViewById(R.id.btnReminderIncr);
        button.setOnClickListener(new ReminderNextListener(this, textView));
        Button button1 = (Button) findViewById(R.id.btnReminderDecr);
        button1.setOnClickListener(new ReminderPrevListener(this, textView));
        ((Button) findViewById(R.id.btnSetReminder))
                .setOnClickListener(new ReminderDoneListener(this, radiobutton,
                        textView, radiobutton1));
        ((Button) findViewById(R.id.btnCancelReminder))
                .setOnClickListener(new ReminderCancelListener(this));
        radiobutton
                .setOnClickListener(new ReminderEnableListener(this,
                        radiobutton, button, textView, button1, radiobutton2,
                        radiobutton1));
        radiobutton2
                .setOnClickListener(new ReminderDisableListener(this,
                        radiobutton2, button, textView, button1, radiobutton,
                        radiobutton1));
        radiobutton1
                .setOnClickListener(new ReminderZeroListener(this,
                        radiobutton1, button, textView, button1, radiobutton2,
                        radiobutton));
        // Without extras the radio buttons keep their layout state, and a "None" value leaves them
        // untouched too.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            reminderValue = bundle1.getString("REM_VALUE");
            if (!reminderValue.equals("On Time")) {
                if (!reminderValue.equals("None")) {
                    // Linear search that stops at maxIndex, so "30 mins" gives 3 and an unknown
                    // value gives 14, while the text still shows the unknown value.
                    for (selectedIndex = 0;
                            selectedIndex < maxIndex
                                    && !reminderLabels[selectedIndex].equals(reminderValue);
                            selectedIndex++)
                        ;
                    radiobutton.setChecked(true);
                    // Custom mode shows the stepper buttons and label (0 is VISIBLE) and stores
                    // the index as the tag, for example "3".
                    button.setVisibility(0);
                    textView.setVisibility(0);
                    button1.setVisibility(0);
                    radiobutton1.setChecked(false);
                    radiobutton2.setChecked(false);
                    textView.setTag((new StringBuilder()).append("")
                            .append(selectedIndex).toString());
                    textView.setText(reminderValue);
                }
            } else {
                radiobutton1.setChecked(true);
                // On time hides the stepper buttons and label (8 is GONE).
                button.setVisibility(8);
                textView.setVisibility(8);
                button1.setVisibility(8);
                radiobutton2.setChecked(false);
                radiobutton.setChecked(false);
                textView.setText(reminderValue);
            }
        }
    }

    protected void onDestroy() {
        if (!finishing)
            ScheduleManager.monthSet = false;
        // Cleared only if it still points here, so a later instance that replaced it keeps its
        // reference.
        if (activeInstance == this)
            activeInstance = null;
        super.onDestroy();
    }

    protected void onPause() {
        finishing = isFinishing();
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
        registerReceiver(remoteWipeReceiver, new IntentFilter(
                "com.galmeren.eas.remotewipe"));
    }

    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception _ex) {
        }
    }

    private boolean finishing;
    static Context activeInstance;
    BroadcastReceiver remoteWipeReceiver;
    int selectedIndex;
    String reminderValue;
    final String reminderLabels[] = { "5 mins", "10 mins", "15 mins",
            "30 mins", "1 hour", "2 hours", "3 hours", "4 hours", "8 hours",
            "0.5 day", "1 day", "2 days", "3 days", "1 week", "2 weeks" };
    int reminderIndex, maxIndex;
}
